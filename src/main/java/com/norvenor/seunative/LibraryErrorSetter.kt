/*
 * Writes an error string into shared Compose state, so composables reading it recompose.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class LibraryErrorSetter(private val err: MutableState<String>) : (String) -> Unit {
    override fun invoke(code: String) { err.value = code }
}
