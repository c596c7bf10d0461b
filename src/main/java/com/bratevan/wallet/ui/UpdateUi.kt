/*
 * Renders the in-app update flow from WalletViewModel state as a tappable banner and a dialog. The
 * banner only sets vm.updateDialog, and the dialog reads that flag to decide whether to show at
 * all. The dialog's body and buttons branch on vm.update (null means only check status is shown)
 * and on vm.updatePhase (Downloading, Ready, Failed or any other phase). Its buttons call back
 * into the view model to download, install or open install-permission settings. vm.updateForced
 * switches colours and icons, adds a note and hides the dismiss button during a download.
 */
package com.bratevan.wallet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.BratevanColors
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.update.UpdateException
import java.util.Locale

/**
 * Inline update banner, shown whenever vm.update is non-null. A forced update uses the warning
 * colours; tapping the banner opens the update dialog.
 */
@Composable
fun UpdateBanner(vm: WalletViewModel) {
    // Nothing is composed while no update is known; after this line info is non-null and supplies
    // the version name for the banner text.
    val info = vm.update ?: return
    val c = Tv.c
    // One accent colour is shared by the icon and both texts, so the forced state recolours them
    // together.
    val accent = if (vm.updateForced) c.warn else c.accentText
    Row(
        Modifier
            .padding(start = 20.dp, end = 20.dp, top = 8.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (vm.updateForced) c.warnSoft else c.accentSoft)
            .clickable(role = Role.Button) { vm.updateDialog = true }
            .testTag("update_banner")
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painterResource(if (vm.updateForced) R.drawable.ic_alert else R.drawable.ic_arrow_down),
            null,
            Modifier.size(16.dp),
            tint = accent,
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) takes the remaining row width, which keeps the action label pinned to the
        // end.
        Text(
            tr(
                if (vm.updateForced) R.string.update_banner_forced else R.string.update_banner,
                info.versionName,
            ),
            Modifier.weight(1f),
            color = accent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            tr(R.string.update_action),
            color = accent,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The update check / offer / progress / install dialog, shown while vm.updateDialog is true.
 * Without an available update it only reports the state of the check.
 */
@Composable
fun UpdateDialog(vm: WalletViewModel) {
    // The dialog is opened by the banner tap and closed through the dismiss lambda below.
    if (!vm.updateDialog) return
    val c = Tv.c
    val ctx = LocalContext.current
    val phase = vm.updatePhase
    // Dismissing only clears the flag; vm.update and the phase are left as they are, so reopening
    // shows the same state.
    val dismiss = { vm.updateDialog = false }

    val info = vm.update
    // With no update, Checking and CheckFailed get their own messages and every other phase reads
    // as already up to date, with the installed vm.versionName passed in.
    if (info == null) {
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(tr(R.string.update_check), color = c.text, fontWeight = FontWeight.Bold) },
            text = {
                Text(
                    tr(
                        when (phase) {
                            WalletViewModel.UpdatePhase.Checking -> R.string.update_checking
                            WalletViewModel.UpdatePhase.CheckFailed -> R.string.update_check_failed
                            else -> R.string.update_latest
                        },
                        vm.versionName,
                    ),
                    color = c.sub,
                    fontSize = 15.sp,
                    lineHeight = 22.sp,
                )
            },
            confirmButton = { TextButton(dismiss) { updateConfirmLabel(c) } },
            containerColor = c.bg,
        )
        return
    }

    // Read once per composition and used both for the Ready status lines and for the install
    // button's action and label.
    val installable = vm.canInstallUpdate()
    AlertDialog(
        onDismissRequest = dismiss,
        title = {
            Text(
                tr(R.string.update_title, info.versionName),
                color = c.text,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                if (vm.updateForced) {
                    StatusLine(R.drawable.ic_alert, tr(R.string.update_forced_note), c.warn)
                    Spacer(Modifier.height(10.dp))
                }
                // Blank release notes are skipped entirely, spacer included.
                vm.updateNotes(info).takeIf { it.isNotBlank() }?.let {
                    Text(it, color = c.text, fontSize = 14.sp, lineHeight = 22.sp)
                    Spacer(Modifier.height(10.dp))
                }
                // Bytes become MiB with one decimal, for example 15_728_640 / 1_048_576.0 gives
                // "15.0". Locale.ROOT keeps the decimal separator a dot whatever the device
                // locale.
                Text(
                    tr(R.string.update_size, "%.1f".format(Locale.ROOT, info.size / 1_048_576.0), vm.versionName),
                    color = c.sub,
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(6.dp))
                Text(tr(R.string.update_data_kept), color = c.sub, fontSize = 13.sp, lineHeight = 20.sp)

                Spacer(Modifier.height(12.dp))
                when {
                    phase is WalletViewModel.UpdatePhase.Downloading -> {
                        // The total > 0 guard avoids dividing by zero; an unknown total shows an
                        // empty bar and 0%. For example, done 3_145_728 of total 12_582_912 gives
                        // 0.25, shown as 25%.
                        val progress =
                            if (phase.total > 0) phase.done.toFloat() / phase.total.toFloat() else 0f
                        LinearProgressIndicator(
                            progress = { progress },
                            Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).testTag("update_progress"),
                            color = c.accent,
                            trackColor = c.weak,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            tr(R.string.update_downloading, (progress * 100).toInt()),
                            color = c.sub,
                            fontSize = 13.sp,
                        )
                    }
                    // Ready is compared with ==, while Downloading and Failed are matched by type
                    // because their fields (total, done, reason) are read.
                    phase == WalletViewModel.UpdatePhase.Ready -> {
                        StatusLine(R.drawable.ic_check, tr(R.string.update_verified), c.ok)
                        if (!installable) {
                            Spacer(Modifier.height(8.dp))
                            StatusLine(R.drawable.ic_alert, tr(R.string.update_need_permission), c.warn)
                        }
                    }
                    // SIGNER_MISMATCH and WRONG_PACKAGE share one message, NOT_NEWER reuses the
                    // up-to-date text, and any reason not listed falls back to the network error
                    // message.
                    phase is WalletViewModel.UpdatePhase.Failed -> {
                        StatusLine(
                            R.drawable.ic_alert,
                            tr(
                                when (phase.reason) {
                                    UpdateException.Reason.HASH_MISMATCH -> R.string.update_err_hash
                                    UpdateException.Reason.SIGNER_MISMATCH,
                                    UpdateException.Reason.WRONG_PACKAGE -> R.string.update_err_signer
                                    UpdateException.Reason.STORAGE -> R.string.update_err_storage
                                    UpdateException.Reason.NOT_NEWER -> R.string.update_latest
                                    else -> R.string.update_err_network
                                },
                                vm.versionName,
                            ),
                            c.bad,
                        )
                    }
                }
            }
        },
        confirmButton = {
            when {
                // No confirm button is offered while a download runs.
                phase is WalletViewModel.UpdatePhase.Downloading -> {}
                phase == WalletViewModel.UpdatePhase.Ready -> TextButton(
                    {
                        // Without permission the button opens the install-permission settings.
                        // runCatching keeps a failed activity launch from crashing the dialog.
                        if (!installable) {
                            runCatching { ctx.startActivity(vm.installPermissionIntent()) }
                        } else {
                            // No install intent for the downloaded file: fetch it again.
                            vm.installIntent()?.let { runCatching { ctx.startActivity(it) } }
                                ?: vm.downloadUpdate()
                        }
                    },
                    Modifier.testTag("update_install"),
                ) { updateInstallLabel(installable, c) }
                else -> TextButton(vm::downloadUpdate, Modifier.testTag("update_download")) {
                    updateDownloadLabel(phase, c)
                }
            }
        },
        // A forced update shows no cancel button while it downloads.
        dismissButton = {
            if (!vm.updateForced || phase !is WalletViewModel.UpdatePhase.Downloading) {
                TextButton(dismiss) { updateDismissLabel(c) }
            }
        },
        containerColor = c.bg,
    )
}

/**
 * Label for the single button of the no-update dialog, which only closes it.
 */
@Composable
private fun updateConfirmLabel(c: BratevanColors) = Text(tr(R.string.done), color = c.link)

/** Install once permitted; until then the button opens the install-permission settings. */
@Composable
private fun updateInstallLabel(installable: Boolean, c: BratevanColors) =
    Text(tr(if (installable) R.string.update_install else R.string.update_open_settings), color = c.link, fontWeight = FontWeight.Bold)

/** After a failed download the same button retries it. */
@Composable
private fun updateDownloadLabel(phase: WalletViewModel.UpdatePhase, c: BratevanColors) =
    Text(tr(if (phase is WalletViewModel.UpdatePhase.Failed) R.string.retry else R.string.update_download), color = c.link, fontWeight = FontWeight.Bold)

/**
 * Dismiss label in the secondary colour, which keeps it visually weaker than the confirm action.
 */
@Composable
private fun updateDismissLabel(c: BratevanColors) = Text(tr(R.string.update_later), color = c.sub)
