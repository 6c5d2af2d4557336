/*
 * Opens the description dialog with an empty draft instead of the current description.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// مسح مسودة الوصف وفتح الحوار.
fun gcClearDescDraft(
    descDraftDelegate: MutableState<String>,
    descDialogDelegate: MutableState<Boolean>,
): () -> Unit = GroupInfoClearDescDraft@{
    // The draft is emptied before the dialog flag is set.
    descDraftDelegate.value = ""; descDialogDelegate.value = true
}
