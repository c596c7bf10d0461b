package com.bratevan.wallet.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.Codec
import com.bratevan.wallet.chain.PriceCodec
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.ui.theme.Tv

/** After a send: sent, pending or uncertain, then the status as the view model follows it. */
@Composable
fun ResultScreen(vm: WalletViewModel, s: Screen.TxResult) {
    val c = Tv.c
    val tx = s.tx
    val chain = tx.chain
    val uri = LocalUriHandler.current
    val st = vm.txStatus
    val usdt = tx.kind == TxKind.USDT
    val coin = { v: java.math.BigInteger -> PriceCodec.formatCoin(v, chain.nativeDecimals) + " " + chain.nativeSymbol }
    val back = { vm.backHome(s.home) }
    BackHandler(onBack = back)
    val (title, lead, color) = when {
        st is TxStatus.Success -> Triple(R.string.result_success, R.string.result_success_lead, c.ok)
        st is TxStatus.Failed && st.sendFailed -> Triple(R.string.result_not_sent, R.string.result_not_sent_lead, c.bad)
        st is TxStatus.Failed -> Triple(
            R.string.result_failed,
            when {
                s.sponsor != null -> R.string.result_failed_refund_lead
                st.feeRaw.signum() == 0 -> R.string.result_failed_nofee_lead
                else -> R.string.result_failed_lead
            },
            c.bad,
        )
        else -> Triple(R.string.result_pending, if (s.uncertain) R.string.result_uncertain_lead else R.string.result_pending_lead, c.warn)
    }
    // The fee row: its label and what is known of the fee.
    val (feeLabel, fee) = when {
        s.sponsor != null && vm.isFeeOwner(chain, tx.from) -> R.string.result_fee to tr(R.string.owner_fee_result)
        s.sponsor != null -> R.string.result_fee_sponsored to Codec.formatUnits(s.sponsor.total, chain.usdtDecimals) + " USDT"
        s.rentFee != null -> R.string.result_fee to coin(s.rentFee)
        st is TxStatus.Success -> R.string.result_fee to coin(st.feeRaw)
        st is TxStatus.Failed -> R.string.result_fee to coin(st.feeRaw)
        tx.feeExpected.signum() > 0 -> R.string.result_fee_expected to tr(R.string.approx, coin(tx.feeExpected))
        else -> R.string.result_fee to tr(R.string.result_fee_later)
    }
    TvPage(
        bottom = {
            TvButton(tr(R.string.back_home), back, Modifier.fillMaxWidth().testTag("result_home"))
            if (s.hashKnown) TvButton(
                tr(R.string.view_explorer),
                { runCatching { uri.openUri(chain.network.explorerTxUrl + s.txid) } },
                Modifier.fillMaxWidth().testTag("result_explorer"), kind = BtnKind.TEXT,
            )
        },
    ) {
        Column(Modifier.fillMaxWidth().padding(top = 48.dp, bottom = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                painterResource(
                    when (st) {
                        is TxStatus.Success -> R.drawable.ic_check
                        is TxStatus.Failed -> R.drawable.ic_alert
                        else -> R.drawable.ic_clock
                    },
                ),
                null, Modifier.size(56.dp), tint = color,
            )
            H1(tr(title), Modifier.testTag("result_title"))
            Lead(tr(lead))
            (st as? TxStatus.Failed)?.message?.takeIf { it.isNotBlank() }?.let { Text(it, color = c.bad, fontSize = 13.sp) }
        }
        TransactionValue(
            tr(R.string.amount),
            Codec.groupThousands(Codec.formatUnits(tx.amount, if (usdt) chain.usdtDecimals else chain.nativeDecimals)) +
                " " + if (usdt) "USDT" else chain.nativeSymbol,
        )
        TransactionValue(tr(R.string.to_address), tx.to)
        TransactionValue(tr(feeLabel), fee)
        Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
            Text(tr(if (s.hashKnown) R.string.tx_hash else R.string.operation_hash), color = c.sub, fontSize = 13.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(s.txid, Modifier.weight(1f).testTag("result_hash"), color = c.text, fontSize = 14.sp, style = LtrText)
                HashCopyButton(s.txid)
            }
        }
    }
}
