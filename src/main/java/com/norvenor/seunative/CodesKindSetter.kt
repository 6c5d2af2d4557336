/*
 * Callback that stores the chosen value unchanged into the shared kind state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class CodesKindSetter(private val kindState: MutableState<String>) : (String) -> Unit {
  override fun invoke(value: String) { kindState.value = value }
}
