package com.bratevan.wallet.ui

import com.bratevan.wallet.ui.WalletViewModel.UpdatePhase
import com.bratevan.wallet.update.UpdateException
import com.bratevan.wallet.update.UpdateInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun WalletViewModel.downloadUpdate(info: UpdateInfo) {
    updatePhase = try {
        withContext(Dispatchers.IO) {
            // Throttled reporting: one update per 1% of progress, plus the
            // final one.
            var lastReported = 0L
            updater.download(info) { done, total ->
                if (done - lastReported >= total / 100 || done == total) {
                    lastReported = done
                    updatePhase = UpdatePhase.Downloading(done, total)
                }
            }
        }
        UpdatePhase.Ready
    } catch (e: UpdateException) {
        UpdatePhase.Failed(e.reason)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // Any other failure is reported as a storage failure instead of
        // leaving the phase at Downloading.
        UpdatePhase.Failed(UpdateException.Reason.STORAGE)
    }
}
