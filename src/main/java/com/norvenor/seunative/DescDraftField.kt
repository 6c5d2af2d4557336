/*
 * Renders an editable text field bound to descDraft: each edit is written back into that state,
 * and the field then redraws from the stored value rather than from raw input.
 */
package com.norvenor.seunative

import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DescDraftField(
    private val descDraft: MutableState<String>,
) {

    @Composable
    fun invoke() {
        OutlinedTextField(
            value = descDraft.value,
            // The description is limited to 500 characters
            onValueChange = remember {
                { it: String ->
                    descDraft.value = it.take(500)
                }
            },
            modifier = Modifier.fillMaxWidth().testTag("group_desc"),
            maxLines = 4,
            minLines = 2,
            shape = RoundedCornerShape(14.dp)
        )
    }
}
