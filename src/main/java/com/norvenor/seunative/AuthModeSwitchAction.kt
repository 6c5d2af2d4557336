/*
 * Sets the mode state to "register" and clears the error state together.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class AuthModeSwitchAction(private val mode: MutableState<String>, private val err: MutableState<String>) : () -> Unit {
  override fun invoke() { mode.value = "register"; err.value = "" }
}
