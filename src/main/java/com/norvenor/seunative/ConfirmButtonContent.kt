/*
 * Builds the confirm slot of the leave dialog: a TextButton whose click runs a LeaveConfirmAction
 * and whose label comes from LeaveGroupButtonLabel in the danger color.
 */
package com.norvenor.seunative

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

/**
 * Each composition builds a fresh LeaveConfirmAction around the same state holders passed in.
 */
internal fun ConfirmButtonContent(
    scope: CoroutineScope,
    showConfirm: MutableState<Boolean>,
    onLeft: () -> Unit,
    chatId: String,
    error: MutableState<String>,
    danger: Color,
): @Composable () -> Unit = {
    TextButton(
        onClick = LeaveConfirmAction(scope, showConfirm, onLeft, chatId, error),
        content = LeaveGroupButtonLabel(danger)
    )
}
