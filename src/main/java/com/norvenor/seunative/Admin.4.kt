/*
 * Shows an admin ban control: the button sets local open state, and while open a dialog collects
 * reason text and hands it to the caller's onBan on confirm.
 */
package com.norvenor.seunative

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/** An outlined ban button that opens a dialog asking for a reason. */
@Composable
fun AdminBanButton(onBan: (reason: String) -> Unit) {
    // Remembered across recompositions; every close path (outside dismiss, cancel, confirm) resets
    // it to false.
    var open by remember { mutableStateOf(false) }
    // No path clears this, so a reopened dialog shows the previous text, and an empty reason
    // reaches onBan unchecked.
    var reason by remember { mutableStateOf("") }
    OutlinedButton(onClick = { open = true }) {
        Text("حظر")
    }
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = { TextButton(onClick = { onBan(reason); open = false }) { Text("تأكيد الحظر") } },
            dismissButton = { TextButton(onClick = { open = false }) { Text("إلغاء") } },
            title = { Text("سبب الحظر") },
            text = { Field(value = reason, onChange = { reason = it }, label = "السبب") },
        )
    }
}
