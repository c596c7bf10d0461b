/*
 * Renders the detail page for one wallet transaction record, combining the stored record with a
 * live chain status query made once per screen value. TransactionScreen works out the status,
 * amount text and from/to addresses from the record and the home screen's address list. It lays
 * them out as plain label/value rows through TransactionValue and as tap-to-copy rows through
 * TransactionCopyValue. A receipt, once it arrives, overrides the stored status and supplies the
 * network fee. A failed query keeps the stored status and adds a short note at the bottom. Both
 * the back gesture and the top bar return to s.home.
 */
package com.bratevan.wallet.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.Codec
import com.bratevan.wallet.chain.PriceCodec
import com.bratevan.wallet.chain.RecordStatus
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.ui.theme.Tv
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

@Composable
fun TransactionScreen(vm: WalletViewModel, s: Screen.Transaction) {
    val c = Tv.c
    val chain = s.entry.chain
    val r = s.entry.record
    val uri = LocalUriHandler.current
    // Query the current chain status for a hash-known tx.
    var receipt by remember(s) { mutableStateOf<TxStatus?>(null) }
    var queryFailed by remember(s) { mutableStateOf(false) }
    // Only hash-known records are queried; for others receipt stays null and the screen uses the
    // stored status with no network fee.
    LaunchedEffect(s) {
        if (r.hashKnown) {
            try {
                receipt = vm.transactionStatus(s.entry)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                queryFailed = true
            }
        }
    }
    // A Success or Failed receipt wins over the stored status; null (still loading, failed, or
    // never queried) and any other TxStatus keep r.status. Example: stored PENDING plus a Success
    // receipt gives SUCCESS.
    val live = when (receipt) {
        is TxStatus.Success -> RecordStatus.SUCCESS
        is TxStatus.Failed -> RecordStatus.FAILED
        else -> r.status
    }
    val badge = when (live) {
        RecordStatus.SUCCESS -> R.string.status_success
        RecordStatus.FAILED -> R.string.status_failed
        RecordStatus.PENDING -> R.string.status_pending
    }
    val statusColor = when (live) {
        RecordStatus.SUCCESS -> c.ok
        RecordStatus.FAILED -> c.bad
        RecordStatus.PENDING -> c.warn
    }
    val usdt = r.kind == TxKind.USDT
    val decimals = if (usdt) chain.usdtDecimals else chain.nativeDecimals
    val symbol = if (usdt) "USDT" else chain.nativeSymbol
    // The first home address on the same chain id is the wallet's own side; with no match it is an
    // empty string, which the copy row shows as a dash and makes non-clickable.
    val selfAddress = s.home.addresses.firstOrNull { it.chain.id == chain.id }?.address.orEmpty()
    // Incoming means the counterparty sent to us, so the two sides swap for outgoing records.
    val fromAddress = if (r.incoming) r.counterparty else selfAddress
    val toAddress = if (r.incoming) selfAddress else r.counterparty
    // One remembered lambda serves both the system back gesture and the top bar arrow, so they
    // always navigate to the same home screen.
    val back = remember(vm, s) { { vm.goTo(s.home) } }
    BackHandler(onBack = back)
    TvPage(
        top = { TopBar(back, tr(R.string.transaction_details)) },
        bottom = {
            // Explorer link only for transactions whose hash is known on chain.
            if (r.hashKnown) {
                TvButton(
                    tr(R.string.view_explorer),
                    remember(uri, chain, r) {
                        {
                            try {
                                // The txid is appended directly to explorerTxUrl, so that URL has
                                // to end with whatever separator the explorer expects before the
                                // hash.
                                uri.openUri(chain.network.explorerTxUrl + r.txid)
                            } catch (_: Throwable) {
                                // No handler or invalid URI: never crash the screen body.
                            }
                        }
                    },
                    Modifier.fillMaxWidth().testTag("detail_explorer"),
                    kind = BtnKind.TEXT,
                )
            }
        },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp, bottom = 26.dp)
                .testTag("transaction_details"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // USDT shows the token icon with the chain icon as a badge; native coins show the
            // chain icon alone.
            TokenIcon(
                if (usdt) R.drawable.token_usdt else tokenIconFor(chain.id),
                badge = if (usdt) tokenIconFor(chain.id) else null,
                size = 48.dp,
            )
            Spacer(Modifier.height(14.dp))
            Text(tr(if (r.incoming) R.string.history_received else R.string.history_sent, symbol), color = c.sub, fontSize = 14.sp)
            Spacer(Modifier.height(6.dp))
            // The outgoing sign is the typographic minus character, not an ASCII hyphen; the raw
            // amount is scaled by the chain's USDT or native decimals before thousands grouping.
            Text(
                text = (if (r.incoming) "+" else "−") + Codec.groupThousands(Codec.formatUnits(r.amount, decimals)),
                color = c.text,
                fontSize = 36.sp,
                fontWeight = FontWeight.ExtraBold,
                style = LtrText,
                modifier = Modifier.testTag("detail_amount"),
            )
            Text(symbol, color = c.sub, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painterResource(
                        when (live) {
                            RecordStatus.SUCCESS -> R.drawable.ic_check
                            RecordStatus.FAILED -> R.drawable.ic_alert
                            RecordStatus.PENDING -> R.drawable.ic_clock
                        },
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = statusColor,
                )
                Text(
                    text = tr(badge),
                    color = statusColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .testTag("detail_status"),
                )
            }
        }
        TransactionValue(tr(R.string.network), chain.network.label + " · " + chain.tokenStandard)
        TransactionCopyValue(tr(R.string.from_address), fromAddress, tag = "detail_from")
        TransactionCopyValue(tr(R.string.to_address), toAddress, tag = "detail_to")
        // A zero or negative timestamp is treated as unknown and shown as a dash; otherwise it
        // uses the device locale's medium date and time format.
        TransactionValue(
            tr(R.string.transaction_time),
            if (r.timeMillis > 0L) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(Date(r.timeMillis)) else "—",
        )
        // The block row is omitted entirely when no positive block number is recorded.
        if (r.blockNumber > 0L) TransactionValue(tr(R.string.transaction_block), r.blockNumber.toString())
        // The service fee is always formatted with the chain's USDT decimals and labelled USDT,
        // even on native-coin records.
        r.serviceFee?.let { TransactionValue(tr(R.string.transaction_service_fee), Codec.formatUnits(it, chain.usdtDecimals) + " USDT") }
        // The network fee comes only from the receipt, so it shows a dash until the query
        // succeeds. The label switches to the sponsored wording whenever a service fee exists.
        val networkFee = when (val receiptResult = receipt) {
            is TxStatus.Success -> receiptResult.feeRaw
            is TxStatus.Failed -> receiptResult.feeRaw
            else -> null
        }
        TransactionValue(
            label = tr(if (r.serviceFee != null) R.string.transaction_sponsored_network_fee else R.string.network_fee),
            value = networkFee?.let { PriceCodec.formatCoin(it, chain.nativeDecimals) + " " + chain.nativeSymbol } ?: "—",
        )
        // The txid is always shown; only its label changes depending on whether it is a chain
        // hash.
        TransactionCopyValue(
            tr(if (r.hashKnown) R.string.tx_hash else R.string.operation_hash),
            r.txid,
            tag = "detail_hash",
            mono = true,
        )
        if (queryFailed) Text(
            tr(R.string.err_tx_query),
            color = c.sub,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}

/**
 * Label and value split the row 1 : 1.6, so the right-aligned value gets about 62% of the width. A
 * 1dp divider follows each row.
 */
@Composable
internal fun TransactionValue(label: String, value: String) {
    val c = Tv.c
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = c.sub, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(
            value,
            color = c.text,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            style = LtrText,
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1.6f),
        )
    }
    Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
}

/**
 * A copyable row: tapping copies the value to the clipboard and shows a "copied" state for two
 * seconds.
 */
@Composable
private fun TransactionCopyValue(label: String, value: String, tag: String, mono: Boolean = false) {
    val c = Tv.c
    val clipboard = LocalClipboardManager.current
    // Keyed on value, so a new value resets any pending copied state.
    var copied by remember(value) { mutableStateOf(false) }
    // The timer restarts only when copied or value changes. Tapping again within the two seconds
    // sets copied to true again, which changes no key and so does not extend the timer.
    LaunchedEffect(copied, value) {
        if (copied) {
            delay(2_000)
            copied = false
        }
    }
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 12.dp)
        .testTag(tag)) {
        Text(label, color = c.sub, fontSize = 13.sp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    enabled = value.isNotBlank(),
                    role = Role.Button,
                ) {
                    clipboard.setText(AnnotatedString(value))
                    copied = true
                },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = value.ifEmpty { "—" },
                color = c.text,
                fontSize = 14.sp,
                lineHeight = 22.sp,
                style = LtrText,
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 10.dp),
            )
            // Rows marked mono use HashCopyButton in place of the copy icon. Tapping the row still
            // copies and sets copied, so the "copied" line below appears in both cases.
            if (mono) HashCopyButton(value)
            else Icon(
                painterResource(if (copied) R.drawable.ic_check else R.drawable.ic_copy),
                contentDescription = tr(if (copied) R.string.copied else R.string.copy_address),
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(20.dp),
                tint = if (copied) c.ok else c.link,
            )
        }
        if (copied) Text(tr(R.string.copied), color = c.ok, fontSize = 12.sp)
    }
    Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
}
