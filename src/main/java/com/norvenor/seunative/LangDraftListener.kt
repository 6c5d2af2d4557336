/*
 * Copies the selected language into the draft state, which is applied only on confirm.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class LangDraftListener(
    private val langDraftDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        langDraftDelegate.value = it
    }
}
