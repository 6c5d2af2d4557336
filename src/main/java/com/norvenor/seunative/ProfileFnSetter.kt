/*
 * Setter callback that writes each string it receives into the wrapped fn state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class ProfileFnSetter(private val fn: MutableState<String>) : (String) -> Unit {
  override fun invoke(v: String) { fn.value = v }
}
