/*
 * Stores the typed note text unchanged in the shared note state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class NoteSetter(private val noteState: MutableState<String>) : (String) -> Unit {
  override fun invoke(value: String) { noteState.value = value }
}
