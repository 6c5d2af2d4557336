/*
 * Renders one lazy-list card with a group's invite link, built by GroupLogic.inviteText from the
 * current code and inviteBase, and three buttons: copy, reset and delete. Each button's click
 * handler is a separate object that shares the caller's MutableState holders (code, err, note)
 * with this card, so any write they make to those states recomposes it. The card must only be
 * emitted while code holds a value.
 */
package com.norvenor.seunative

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

internal class GroupInviteCard(
    private val inviteBase: String,
    private val code: MutableState<String?>,
    private val gray: Color,
    private val ctx: Context,
    private val note: MutableState<String>,
    private val scope: CoroutineScope,
    private val err: MutableState<String>,
    private val chatId: String,
    private val danger: Color,
) {
    // Text here is the package's own Text from TrText.kt, not the material3 one.
    @Composable
    fun LazyItemScope.Content() {
        // The !! makes a null code.value throw here, so the caller must only show this item once a
        // code is loaded. The link is recomputed on every recomposition from the latest code.
        val link = code.value!!.let { GroupLogic.inviteText(it, inviteBase) }

        // Modifier order matters: the first padding stays outside the clip, so the 16/8 dp margin
        // is not painted. The 12 dp inner padding sits inside the rounded light background.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).clip(RoundedCornerShape(14.dp)).background(Color(0xFFF3F5F9)).padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("رابط دعوة المجموعة", color = Navy, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // Held to one line with an ellipsis, so a long link cannot make the card taller.
            Text(
                link,
                color = gray,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(vertical = 4.dp)
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Copy receives the finished link string rather than the code, plus the note state
                // for feedback. Reset and delete get the code state itself.
                TextButton(onClick = InviteCopyClick(ctx, link, note), content = InviteCopyLabel)
                TextButton(onClick = InviteResetClick(scope, err, chatId, code), content = InviteResetLabel)
                // Delete alone gets a label built with the danger colour. The other two labels
                // come from fixed composable lambdas.
                TextButton(
                    onClick = InviteRevokeClick(scope, chatId, code, err),
                    content = InviteRevokeLabel(danger)
                )
            }
        }
    }
}
