/*
 * Hosts the Compose wallet UI and forwards touch and visibility events to the shared
 * WalletViewModel, which survives configuration changes through viewModels(). onStop and onStart
 * report background and foreground to it in pairs.
 */
package com.bratevan.wallet

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.bratevan.wallet.i18n.Lang
import com.bratevan.wallet.ui.BratevanRoot
import com.bratevan.wallet.ui.WalletViewModel

class MainActivity : FragmentActivity() {
    private val vm: WalletViewModel by viewModels()

    override fun attachBaseContext(newBase: Context) {
        // The base context passes through Lang.wrap before the framework sees it, so resource
        // lookups in this activity use the wrapped context.
        super.attachBaseContext(Lang.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording, and blanks the recent-apps preview
        // for this window.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        enableEdgeToEdge()
        setContent { BratevanRoot(vm) }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        vm.onUserInteraction()
    }

    override fun onStop() {
        super.onStop()
        vm.onBackground()
    }

    override fun onStart() {
        super.onStart()
        vm.onForeground()
    }
}
