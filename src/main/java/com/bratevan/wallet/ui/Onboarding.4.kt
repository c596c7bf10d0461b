package com.bratevan.wallet.ui

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.Tv

@Composable
fun VerifyScreen(
    vm: WalletViewModel,
    s: Screen.VerifyMnemonic,
) {
    val c = Tv.c
    // Keyed on s, so a new verify screen starts with no picks and no error.
    val picked = remember(s) { mutableStateListOf<String>() }
    var wrong by remember(s) { mutableStateOf(false) }
    // The words to pick from, shuffled once per screen.
    val options = remember(s) { s.positions.map { s.words[it] }.shuffled() }
    val back: () -> Unit = { vm.showNewMnemonic() }
    // System back goes to the phrase screen, the same as the top bar's back action.
    BackHandler(onBack = back)

    // Confirm is enabled only when every asked slot holds a pick and no failed attempt is showing.
    TvPage(
        top = { TopBar(back, step = 2) },
        bottom = {
            TvButton(
                tr(R.string.confirm),
                { wrong = !vm.submitVerification(s, picked.toList()) },
                Modifier.fillMaxWidth().testTag("verify_submit"),
                picked.size == s.positions.size && !wrong,
            )
            TvButton(
                tr(R.string.verify_regenerate),
                { vm.showNewMnemonic() },
                Modifier.fillMaxWidth(),
                kind = BtnKind.TEXT,
            )
        },
    ) {
        H1(tr(R.string.verify_title))
        Lead(tr(R.string.verify_lead))
        Spacer(Modifier.height(20.dp))

        // Rows of three. Positions not asked show only their number; the
        // picked words fill the asked slots in order.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each cell takes weight 1f, so a shorter last row stretches its cells: with 13 words,
            // the last cell spans the full width.
            for (rowIdx in s.words.indices.chunked(3)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (i in rowIdx) {
                        // Index of this board position in the asked list, or -1 if not asked.
                        // Picks fill slots in asked-list order, not board order: with positions
                        // [7, 2], the first pick lands in the slot labelled 8.
                        val blank = s.positions.indexOf(i)
                        val shape = RoundedCornerShape(10.dp)
                        if (blank < 0) {
                            // Position not asked: the word stays hidden.
                            Row(
                                Modifier
                                    .weight(1f).height(44.dp)
                                    .clip(shape).background(c.card).padding(horizontal = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text("${i + 1}", Modifier.width(20.dp), color = c.sub, fontSize = 12.sp)
                                Text("•••••", color = c.sub, fontSize = 15.sp)
                            }
                        } else {
                            val word = picked.getOrNull(blank)
                            // Picks are only appended, so the slot whose index equals the pick
                            // count is the next one to be filled.
                            val current = blank == picked.size
                            // The order matters: an error colours every asked slot, filled or not,
                            // and takes precedence over the filled and current styles.
                            val (bg, fg, ring) = when {
                                wrong -> Triple(c.badSoft, c.bad, c.bad)
                                word != null -> Triple(c.accentSoft, c.accentText, Color.Transparent)
                                current -> Triple(c.bg, c.text, c.accent)
                                else -> Triple(c.bg, c.sub, c.weak)
                            }
                            // Uses the same 1-based number that is shown in the slot.
                            val desc = if (word != null) tr(R.string.verify_slot_filled, i + 1, word)
                            else tr(R.string.verify_slot_empty, i + 1)
                            Row(
                                Modifier
                                    .weight(1f).height(44.dp)
                                    .clip(shape).background(bg)
                                    .border(if (current || wrong) 2.dp else 1.5.dp, ring, shape)
                                    .clickable(role = Role.Button) {
                                        // Tapping a filled slot clears it and every slot after it.
                                        if (word != null) {
                                            // Removes from the end until only the picks before
                                            // this slot remain: with three picks, tapping the slot
                                            // at blank 1 drops picks 1 and 2 and keeps pick 0.
                                            while (picked.size > blank) picked.removeAt(picked.size - 1)
                                            // After a failed submit every slot is full, so the
                                            // option tiles are disabled; clearing a slot is then
                                            // the only way on this screen to reset the error and
                                            // re-enable Confirm.
                                            wrong = false
                                        }
                                    }
                                    .semantics { contentDescription = desc }
                                    .testTag("slot_$i")
                                    .padding(horizontal = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text("${i + 1}", Modifier.width(20.dp), color = fg, fontSize = 12.sp)
                                Text(word ?: "", color = fg, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(24.dp))
        Text(tr(R.string.verify_pick), color = c.sub, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(10.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (w in options) {
                val used = w in picked
                Box(
                    Modifier
                        .weight(1f).height(48.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (used) c.card else c.weak)
                        .clickable(
                            enabled = !used && picked.size < s.positions.size,
                            role = Role.Button,
                        ) {
                            // The tile is disabled once all asked slots are full, so picked never
                            // grows past positions.size.
                            picked.add(w)
                            wrong = false
                        }
                        .testTag("opt_$w"),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(w, color = if (used) c.disText else c.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        if (wrong) {
            Spacer(Modifier.height(16.dp))
            StatusLine(R.drawable.ic_alert, tr(R.string.verify_wrong), c.bad,
                modifier = Modifier.testTag("verify_error"))
        }
    }
}
