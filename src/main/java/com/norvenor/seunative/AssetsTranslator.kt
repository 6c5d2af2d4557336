/*
 * Top-level shortcuts so UI code can translate strings and apply the chosen text direction without
 * referring to AppLang directly.
 */
package com.norvenor.seunative

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection

/** Look up `text` in the selected language's dictionary; returns `text` unchanged when missing. */
fun tr(text: String): String = AppLang.tr(text)

@JvmName("trString")
fun String.tr(): String = tr(this)

/**
 * Wraps [content] in the app's chosen layout direction (RTL for Arabic, LTR otherwise).
 */
@Composable
fun AppLangLayout(content: @Composable () -> Unit) {
    // AppLang.layoutDirection reads Compose state, so changing the language recomposes this
    // provider and flips content between RTL and LTR.
    CompositionLocalProvider(
        LocalLayoutDirection provides AppLang.layoutDirection()
    ) { content() }
}
