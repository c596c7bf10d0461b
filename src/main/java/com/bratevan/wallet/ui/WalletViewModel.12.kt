package com.bratevan.wallet.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bratevan.wallet.update.UpdateException

class WalletViewModel(application: Application) : AndroidViewModel(application) {

    /** State of an in-app update check + download. */
    sealed interface UpdatePhase {
        data object Idle : UpdatePhase
        data object Checking : UpdatePhase
        data object UpToDate : UpdatePhase
        /**
         * Unlike Failed, this carries no reason.
         */
        data object CheckFailed : UpdatePhase
        /**
         * Nothing here keeps done within total or total above zero, so a progress ratio must guard
         * against dividing by zero.
         */
        data class Downloading(val done: Long, val total: Long) : UpdatePhase
        data object Ready : UpdatePhase
        /** The update failed for the given reason. */
        data class Failed(val reason: UpdateException.Reason) : UpdatePhase
    }

}
