package com.bratevan.wallet.ui

import com.bratevan.wallet.update.UpdateManifest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Checks for a newer release and whether it is already downloaded. [manual] reports every
 * result and always opens the dialog; the launch check only opens it for a forced update. */
internal suspend fun WalletViewModel.checkForUpdate(manual: Boolean) {
    // Any fetch error becomes null; the launch check then stays silent.
    val info = runCatching { withContext(Dispatchers.IO) { updater.fetch() } }.getOrNull()
    if (info == null) {
        if (manual) updatePhase = WalletViewModel.UpdatePhase.CheckFailed
        return
    }
    if (!UpdateManifest.isNewer(info, updater.currentVersionCode)) {
        update = null
        // No newer release means any cached download is stale.
        withContext(Dispatchers.IO) { updater.cleanup() } // drop a previously downloaded update
        if (manual) updatePhase = WalletViewModel.UpdatePhase.UpToDate
        return
    }
    update = info
    // An update already on disk is ready to install.
    val cached = withContext(Dispatchers.IO) { updater.downloaded(info) }
    // Ready means the cached file for this exact release exists; otherwise it must download first.
    updatePhase = if (cached != null) WalletViewModel.UpdatePhase.Ready else WalletViewModel.UpdatePhase.Idle
    // The dialog pops on a manual check, or at launch for a forced update.
    if (manual || UpdateManifest.isForced(info, updater.currentVersionCode)) updateDialog = true
}
