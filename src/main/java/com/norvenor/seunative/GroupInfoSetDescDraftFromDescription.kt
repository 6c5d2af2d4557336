/*
 * Opens the description dialog with its draft prefilled from the current description.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// فتح محرر الوصف بالوصف الحالي.
fun gcSetDescDraftFromDescription(
    descriptionDelegate: MutableState<String>,
    descDraftDelegate: MutableState<String>,
    descDialogDelegate: MutableState<Boolean>,
): () -> Unit = GroupInfoSetDescDraftFromDescription@{
    // The draft holds a copy, so editing it leaves descriptionDelegate unchanged until something
    // writes back.
    descDraftDelegate.value = descriptionDelegate.value; descDialogDelegate.value = true
}
