/*
 * Opens the language sheet after seeding its draft with the current language, so edits start from
 * it.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class LangSheetOpener(
    private val langDraftDelegate: MutableState<String>,
    private val langSheetDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        langDraftDelegate.value = AppLang.current
        langSheetDelegate.value = true
    }
}
