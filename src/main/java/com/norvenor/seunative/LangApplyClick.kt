/*
 * Applies the drafted language via AppLang, then closes the language sheet.
 */
package com.norvenor.seunative

import android.content.Context

import androidx.compose.runtime.MutableState

internal class LangApplyClick(
    private val langCtx: Context,
    private val langDraftDelegate: MutableState<String>,
    private val langSheetDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        AppLang.apply(langCtx, langDraftDelegate.value)
        // Runs after apply, so the sheet stays open if apply throws.
        langSheetDelegate.value = false
    }
}
