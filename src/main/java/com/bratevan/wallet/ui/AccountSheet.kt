/*
 * Renders a modal bottom sheet for switching between accounts, adding accounts, renaming them or
 * changing their avatar, and starting a wallet import. AccountSheet walks the view model's wallet
 * groups and draws, for each wallet, a header, one AccountRow per account and, unless it is a
 * private-key wallet, an add row. The local editing state ties the rows to EditAccountDialog: a
 * row's edit button sets it, and the dialog's onDone clears it. Every action calls into
 * WalletViewModel. Switching and import then close the sheet, while adding closes it only when no
 * account error remains afterwards.
 */
package com.bratevan.wallet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.BratevanColors
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.AccountStore
import com.bratevan.wallet.wallet.WalletKind

/**
 * The account switcher: list of accounts grouped by the wallet they
 * belong to, tap-to-select, add/edit account, and import a wallet.
 */
@Composable
fun AccountSheet(vm: WalletViewModel, onDismiss: () -> Unit) {
    // Holds the account whose edit dialog is open, or null when no dialog is shown. It is
    // remembered here rather than in a row, so the dialog survives the rows recomposing.
    var editing by remember { mutableStateOf<Account?>(null) }
    val c = Tv.c
    // Skipping the partially expanded state opens the sheet straight to full height instead of
    // stopping at a half-height stage first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = c.bg,
        dragHandle = {
            Box(
                Modifier
                    .padding(top = 10.dp, bottom = 6.dp)
                    .size(width = 36.dp, height = 4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(c.weak),
            )
        },
    ) {
        // The list scrolls inside a bounded region so a long account list
        // doesn't push the add/import actions off-screen.
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(bottom = 16.dp),
        ) {
            Text(
                tr(R.string.accounts_title),
                color = c.text,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 8.dp, bottom = 4.dp),
            )
            // Capped at 480dp. The scroll state is remembered so the scroll position survives
            // recompositions caused by selection or error changes.
            Column(
                Modifier
                    .heightIn(max = 480.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // Each entry destructures into a wallet id and the accounts that belong to it;
                // groups and rows are drawn in the order walletGroups returns them.
                for ((wid, group) in vm.walletGroups()) {
                    // True only when walletKinds maps this id to PRIVATE_KEY. A missing entry
                    // yields null, so that wallet is treated as not key-based and still gets an
                    // add row.
                    val keyWallet = vm.walletKinds[wid] == WalletKind.PRIVATE_KEY
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 24.dp, end = 24.dp, top = 16.dp, bottom = 6.dp)
                            .testTag("wallet_$wid"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(vm.walletName(wid), color = c.sub, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        // The private-key badge appears only on key wallets, next to the name with
                        // an 8dp gap.
                        if (keyWallet) {
                            Spacer(Modifier.width(8.dp))
                            Text(
                                tr(R.string.wallet_kind_private_key),
                                color = c.sub,
                                fontSize = 11.sp,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(c.card)
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                            )
                        }
                    }
                    // Each row's edit lambda captures its own account, so setting editing opens
                    // the dialog for exactly that account.
                    for (a in group) AccountRow(vm, a, { editing = a }, onDismiss)
                    // Private-key wallets get no add row; only other wallet kinds can derive
                    // further accounts here.
                    if (!keyWallet) {
                        // Read once per composition. When false it disables the click and greys
                        // both the plus icon and the label with c.weak.
                        val canAdd = vm.canAddAccount(wid)
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = 56.dp)
                                .clickable(enabled = canAdd, role = Role.Button) {
                                    vm.addAccount(wid)
                                    // The error is checked right after addAccount. If the call
                                    // left an error, the sheet stays open so the StatusLine below
                                    // can show it.
                                    if (vm.accountError == null) onDismiss()
                                }
                                .testTag("account_add_$wid")
                                .padding(start = 24.dp, end = 24.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                Modifier
                                    .size(40.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(c.card),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    painterResource(R.drawable.ic_plus),
                                    null,
                                    Modifier.size(20.dp),
                                    tint = if (canAdd) c.link else c.weak,
                                )
                            }
                            Spacer(Modifier.width(12.dp))
                            Text(
                                tr(R.string.account_add),
                                color = if (canAdd) c.link else c.weak,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
            // Shown whenever the view model holds an account error, whichever action set it,
            // between the scrolling list and the bottom actions.
            vm.accountError?.let {
                StatusLine(R.drawable.ic_alert, it, c.bad, Modifier.padding(start = 24.dp, end = 24.dp, top = 8.dp))
            }
            Column(
                Modifier.padding(start = 24.dp, end = 24.dp, top = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Enabled by vm.canImportWallet. Unlike adding an account, it closes the sheet
                // unconditionally once the import is started.
                TvButton(
                    tr(R.string.wallet_import_btn),
                    {
                        vm.startImportWallet()
                        onDismiss()
                    },
                    Modifier
                        .fillMaxWidth()
                        .testTag("wallet_import"),
                    enabled = vm.canImportWallet,
                    kind = BtnKind.SECONDARY,
                )
                Text(tr(R.string.account_add_note), color = c.sub, fontSize = 12.sp, lineHeight = 18.sp)
            }
        }
    }

    // Edit account (name + avatar) dialog.
    editing?.let { acc ->
        EditAccountDialog(vm, acc, onDone = { editing = null })
    }
}

@Composable
private fun AccountRow(vm: WalletViewModel, a: Account, onEdit: () -> Unit, onDismiss: () -> Unit) {
    val c = Tv.c
    // May be null, which is why every use below goes through ?. and avatarSeed receives the
    // nullable list.
    val addrs = vm.addressesOf(a.index)
    // Drives both the card-coloured background and the check icon, so exactly the row matching
    // vm.currentAccount is marked.
    val isCurrent = a.index == vm.currentAccount
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 68.dp)
            .clickable {
                vm.switchAccount(a.index)
                onDismiss()
            }
            .background(if (isCurrent) c.card else Color.Transparent)
            .testTag("account_${a.index}")
            .padding(start = 24.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(avatarSeed(addrs), a.avatar, 40.dp)
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives the text column all leftover width, so the check and edit icons keep
        // their fixed sizes and long names get ellipsized instead.
        Column(Modifier.weight(1f)) {
            MiddleEllipsisText(vm.accountName(a), color = c.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Addresses are split by prefix: the first starting with "0x" counts as EVM and the
            // first without it as Tron. For example, a Tron address plus an 0x address render as
            // two shortened addresses joined by " · ". If addrs is null, the line is empty.
            val tron = addrs?.firstOrNull { !it.address.startsWith("0x") }?.address
            val evm = addrs?.firstOrNull { it.address.startsWith("0x") }?.address
            Text(
                listOfNotNull(tron, evm).joinToString("  ·  ") { shortAddr(it) },
                color = c.sub,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = LtrText,
            )
        }
        if (isCurrent) Icon(painterResource(R.drawable.ic_check), null, Modifier.size(20.dp), tint = c.accent)
        // The edit button sits inside the clickable row but handles its own tap, so it opens the
        // dialog instead of switching accounts.
        IconButton(
            onEdit,
            Modifier
                .size(44.dp)
                .testTag("account_edit_${a.index}"),
        ) {
            Icon(painterResource(R.drawable.ic_edit), tr(R.string.account_edit), Modifier.size(20.dp), tint = c.sub)
        }
    }
}

/** Edit a single account's name + avatar style. */
@Composable
private fun EditAccountDialog(vm: WalletViewModel, a: Account, onDone: () -> Unit) {
    val c = Tv.c
    // Keyed on the account so that opening the dialog for a different account resets the field. A
    // null name starts as an empty field, which lets the placeholder show.
    var name by remember(a) { mutableStateOf(a.name ?: "") }
    val seed = avatarSeed(vm.addressesOf(a.index))
    // An account without a stored avatar preselects the style Avatars.defaultStyle computes from
    // the same address seed that is used for the previews.
    var style by remember(a) { mutableIntStateOf(a.avatar ?: Avatars.defaultStyle(seed)) }
    AlertDialog(
        onDismissRequest = onDone,
        title = { Text(tr(R.string.account_edit), color = c.text, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                FieldLabel(tr(R.string.account_name))
                TvField(
                    name,
                    { name = it.take(AccountStore.NAME_MAX) }, // names are capped at 20 chars
                    Modifier.testTag("account_name_field"),
                    placeholder = tr(R.string.account_default, a.derivationIndex + 1),
                )
                Spacer(Modifier.height(18.dp))
                FieldLabel(tr(R.string.account_avatar))
                // Avatar style picker: six styles in rows of three.
                val rows = (0 until Avatars.COUNT).chunked(3)
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    for (rowIdx in rows) {
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.Top,
                        ) {
                            for (i in rowIdx) {
                                // Unselected circles keep a transparent border of the same width,
                                // so selecting a style changes only the colour and never shifts
                                // the layout.
                                val selected = i == style
                                Box(
                                    Modifier
                                        .size(60.dp)
                                        .clip(CircleShape)
                                        .border(2.5.dp, if (selected) c.accent else Color.Transparent, CircleShape)
                                        .clickable(role = Role.RadioButton) { style = i }
                                        .testTag("avatar_$i")
                                        .padding(5.dp),
                                    contentAlignment = Alignment.Center,
                                ) { Avatar(seed, i, 50.dp) }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                {
                    // Always writes both fields. A cleared name is saved as an empty string rather
                    // than null, and the style is stored explicitly even if it is the computed
                    // default.
                    vm.updateAccount(a.copy(name = name, avatar = style))
                    // Only clears editing, closing the dialog. The sheet stays open and its rows
                    // recompose with the updated account.
                    onDone()
                },
                Modifier.testTag("account_save"),
            ) { saveLabel(c) }
        },
        dismissButton = { TextButton(onDone) { cancelLabel(c) } },
        containerColor = c.bg,
    )
}

/**
 * Both button labels take the theme colours from the caller instead of reading Tv.c again.
 */
@Composable
private fun saveLabel(c: BratevanColors) = Text(tr(R.string.save), color = c.link, fontWeight = FontWeight.Bold)

@Composable
private fun cancelLabel(c: BratevanColors) = Text(tr(R.string.cancel), color = c.sub)
