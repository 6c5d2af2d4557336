/*
 * Setter callback that writes each string it receives into the wrapped col state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class ProfileColSetter(private val col: MutableState<String>) : (String) -> Unit {
  override fun invoke(v: String) { col.value = v }
}
