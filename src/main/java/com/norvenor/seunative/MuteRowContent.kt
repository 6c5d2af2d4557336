/*
 * Renders the mute-notifications row of a lazy list and, while muteDialog is true, the dialog that
 * the row opens. Clicking the row hands muteDialog to MuteDialogOpenClick. The dialog's dismiss,
 * confirm and body helpers share that same state, and the body also receives scope, chatId, muted,
 * muteUntil, note, err and danger. The icon, its tint and the trailing label all read muted and
 * muteUntil, so a change to either state recomposes the row.
 */
package com.norvenor.seunative

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Group info list item: the "mute notifications" row, showing the mute state,
 * and the mute dialog it opens.
 */
internal class MuteRowContent(
    private val muteDialog: MutableState<Boolean>,
    private val gray: Color,
    private val muted: MutableState<Boolean>,
    private val muteUntil: MutableState<String>,
    private val scope: CoroutineScope,
    private val chatId: String,
    private val note: MutableState<String>,
    private val err: MutableState<String>,
    private val danger: Color
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Because clickable comes before padding, the padded area also responds to taps, so the
        // whole row is the touch target.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = MuteDialogOpenClick(muteDialog))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            // When muted, the crossed-out icon is tinted orange; otherwise the plain bell uses
            // gray.
            Icon(
                if (muted.value) Icons.Outlined.NotificationsOff else Icons.Outlined.Notifications,
                contentDescription = tr("كتم الإشعارات"),
                Modifier.size(24.dp), tint = if (muted.value) Orange else gray
            )
            Spacer(Modifier.width(16.dp))
            // weight(1f) takes the leftover width, which pushes the status label to the row's far
            // end.
            Text(
                "كتم الإشعارات", Modifier.weight(1f), color = Navy, fontSize = 15.5.sp,
                fontWeight = FontWeight.Medium
            )
            // The status label appears only while muted.
            if (muted.value) {
                // A non-blank muteUntil is formatted by GroupLogic.muteUntilIsoLabel and appended
                // after the translated prefix; a blank value shows only the short muted label.
                Text(
                    if (muteUntil.value.isNotBlank())
                        "${tr("مكتومة حتى")} ${GroupLogic.muteUntilIsoLabel(muteUntil.value)}"
                    else tr("مكتومة"), color = gray, fontSize = 13.sp
                )
            }
        }
        // The dialog exists in composition only while muteDialog is true.
        if (muteDialog.value) {
            AlertDialog(
                onDismissRequest = MuteDialogDismissClick(muteDialog),
                confirmButton = MuteDialogConfirmButton(muteDialog),
                title = MuteDialogTitle,
                text = MuteDialogBody(scope, muteDialog, chatId, muted, muteUntil, note, err, danger)
            )
        }
    }
}
