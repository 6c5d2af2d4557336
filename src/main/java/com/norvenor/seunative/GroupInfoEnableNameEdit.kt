/*
 * Builds a callback that opens the group name editor by setting its flag.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// تفعيل تحرير الاسم (فتح حقل التعديل).
fun gcEnableNameEdit(editNameDelegate: MutableState<Boolean>): () -> Unit = GroupInfoEnableNameEdit@{
    editNameDelegate.value = true
}
