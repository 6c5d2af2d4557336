/*
 * Builds a title setter that stores at most the first 60 characters.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// تحديث عنوان المجموعة مقصوراً على 60 حرفاً.
fun gcTitleTruncatedSetter(titleDelegate: MutableState<String>): (String) -> Unit = GroupInfoTitleTruncatedSetter@{
        // A 75-character input keeps 60; shorter input is stored whole.
        it: String -> titleDelegate.value = it.take(60)
}
