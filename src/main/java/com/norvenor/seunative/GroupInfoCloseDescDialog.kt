/*
 * Builds a callback that closes the description dialog without touching the draft.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// غلق حوار الوصف.
fun gcCloseDescDialog(descDialogDelegate: MutableState<Boolean>): () -> Unit = GroupInfoCloseDescDialog@{
    descDialogDelegate.value = false
}
