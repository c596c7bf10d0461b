/*
 * Lets the user scan a payment QR code from the home screen and turn it into a send flow. The
 * routing result is held as state: while it is null the camera scanner is shown, and each scanned
 * string is routed against the networks of the home screen's addresses. A payment with a single
 * choice closes the scanner and opens the send form at once. Any other result is stored and shown
 * in a dialog, either as a list of assets to pick from or as an error whose retry clears the state
 * and brings the scanner back.
 */
package com.bratevan.wallet.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.PaymentQr
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.ui.theme.Tv

@Composable
internal fun HomeScan(vm: WalletViewModel, home: Screen.Home, onClose: () -> Unit) {
    val c = Tv.c
    // Keyed by home, so a new home screen starts again in scanning mode. Null means "still
    // scanning".
    var status by remember(home) { mutableStateOf<PaymentQr.Result?>(null) }
    // Built once per home. Every chain except the one with id "tron" is flagged as EVM, and each
    // network carries its USDT contract so PaymentQr can match token payments.
    val networks = remember(home) {
        home.addresses.map { PaymentQr.Network(it.chain.id, it.chain.network.chainId,
            evm = it.chain.id != "tron", usdt = it.chain.network.usdtContract) }
    }

    // Copied into a local val because the delegated status property cannot be smart-cast to
    // Payment in the branches below.
    val result = status
    if (result == null) {
        // The address check looks up the chain for the routed network id among the home addresses
        // and defers to that chain's own validation.
        QrScanner(
            onCode = { raw ->
                val routed = PaymentQr.route(raw, networks) { net, address ->
                    home.addresses.first { it.chain.id == net }.chain.isValidAddress(address)
                }
                if (routed is PaymentQr.Result.Payment && routed.choices.size == 1) {
                    // Only one way to pay: skip the picker and open the send form directly.
                    val only = routed.choices.single()
                    onClose()
                    vm.openSend(home, home.addresses.first { it.chain.id == only.networkId },
                        only.kind, routed.address)
                } else status = routed
            },
            onClose = onClose,
            hintRes = R.string.home_scan_hint,
        )
        // Stops here so the dialog is composed only once a result is stored.
        return
    }

    // For a payment, the confirm slot stays empty because tapping a row is the confirmation. For
    // errors, Retry sets status back to null, and the recomposition shows the scanner again.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            if (result is PaymentQr.Result.Payment) {}
            else TextButton(onClick = { status = null; }) { Text(tr(R.string.retry)) }
        },
        dismissButton = { TextButton(onClick = onClose) { Text(tr(R.string.cancel)) } },
        title = { Text(if (result is PaymentQr.Result.Payment) tr(R.string.pick_asset)
                       else tr(R.string.scan),
                       color = c.text, fontWeight = FontWeight.Bold) },
        text = if (result is PaymentQr.Result.Payment) {
            {
                Column {
                    Text(tr(R.string.home_scan_choose), color = c.sub, fontSize = 13.sp)
                    Text(result.address, color = c.text, fontSize = 13.sp, style = LtrText,
                        modifier = Modifier.padding(vertical = 12.dp))
                    // One tappable row per choice. Each closes the dialog, then opens the send
                    // form with that choice's kind and the scanned address. The test tag reads,
                    // for example, "scan_pick_tron_usdt" for a USDT choice on chain id "tron".
                    result.choices.forEach { choice ->
                        val chain = home.addresses.first { it.chain.id == choice.networkId }.chain
                        Row(
                            Modifier.fillMaxWidth().heightIn(min = 56.dp).clickable {
                                onClose()
                                vm.openSend(home, home.addresses.first { it.chain.id == choice.networkId },
                                    choice.kind, result.address)
                            }.testTag("scan_pick_${chain.id}_${choice.kind.name.lowercase()}"),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // USDT rows show the USDT icon with the chain's icon as a badge.
                            // Native-coin rows show the chain icon with no badge.
                            val icon = if (choice.kind == TxKind.USDT) R.drawable.token_usdt
                                       else tokenIconFor(chain.id)
                            val badge = if (choice.kind == TxKind.USDT) tokenIconFor(chain.id) else null
                            TokenIcon(icon, badge, 32.dp)
                            Spacer(Modifier.width(12.dp))
                            Column {
                                Text(
                                    if (choice.kind == TxKind.USDT) "USDT · ${chain.tokenStandard}"
                                    else chain.nativeSymbol,
                                    color = c.text, fontWeight = FontWeight.Bold)
                                Text(chain.network.label, color = c.sub, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        } else {
            {
                // WrongNetwork and WrongToken get their own messages. Any other non-payment result
                // falls back to the generic invalid-code text.
                Text(
                    when (result) {
                        PaymentQr.Result.WrongNetwork -> tr(R.string.home_scan_network)
                        PaymentQr.Result.WrongToken -> tr(R.string.home_scan_token)
                        else -> tr(R.string.home_scan_invalid)
                    },
                    color = c.sub,
                )
            }
        },
        containerColor = c.bg,
    )
}
