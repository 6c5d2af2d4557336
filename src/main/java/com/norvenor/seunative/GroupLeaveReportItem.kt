/*
 * Returns a lazy-list item lambda that draws two clickable rows, leave and report, where a click
 * only sets a MutableState flag, and the matching AlertDialog is composed while that flag is true.
 * All state is owned by the caller and shared: showConfirm and showReport switch the dialogs,
 * reportNote and error go to the report dialog content, and error and onLeft go to the leave
 * confirm button. Dismissing either dialog clears its flag, which removes it on the next
 * recomposition.
 */
package com.norvenor.seunative

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

// Item with the leave and report rows and their dialogs.
internal fun GroupLeaveReportItem(
    showConfirm: MutableState<Boolean>,
    danger: Color,
    showReport: MutableState<Boolean>,
    scope: CoroutineScope,
    chatId: String,
    reportNote: MutableState<String>,
    error: MutableState<String>,
    onLeft: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    // Leave-group row.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .clickable(onClick = remember { { showConfirm.value = true } })
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 12dp top padding is applied before clickable, so that gap lies outside the touch
        // area and ripple of this row.
        Icon(
            Icons.AutoMirrored.Outlined.ExitToApp,
            contentDescription = "مغادرة المجموعة",
            tint = danger,
            modifier = Modifier.size(22.dp),
        )
        // Icon size, tint and this 14dp gap match the report row below, keeping both rows aligned.
        Spacer(Modifier.width(14.dp))
        Text(
            "مغادرة المجموعة",
            color = danger,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }

    // Group report row.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(onClick = remember { { showReport.value = true } })
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The description is passed through tr, while the visible text beside it is a literal.
        Icon(
            Icons.Outlined.Flag,
            contentDescription = tr("الإبلاغ عن المجموعة"),
            tint = danger,
            modifier = Modifier.size(22.dp),
        )
        Spacer(Modifier.width(14.dp))
        Text(
            "الإبلاغ عن المجموعة",
            color = danger,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }

    if (showReport.value) {
        // Composed only while showReport is true; the remembered dismiss lambda is reused across
        // recompositions and sets the flag back to false on an outside tap or back press.
        AlertDialog(
            onDismissRequest = remember { { showReport.value = false } },
            confirmButton = ReportDialogButton(showReport),
            title = reportDialogTitle(),
            text = ReportDialogContent(scope, showReport, chatId, reportNote, error),
        )
    }
    if (showConfirm.value) {
        // Unlike the report dialog this one has both buttons; its confirm button hides the dialog
        // before starting the leave request, so a second click cannot reach it.
        AlertDialog(
            onDismissRequest = remember { { showConfirm.value = false } },
            confirmButton = ConfirmButtonContent(scope, showConfirm, onLeft, chatId, error, danger),
            dismissButton = ConfirmDismissButton(showConfirm),
            title = leaveDialogTitle(),
        )
    }
}
