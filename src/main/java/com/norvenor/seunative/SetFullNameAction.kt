/*
 * Stores each new text value in the fn state exactly as it arrives.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SetFullNameAction(private val fn: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) { fn.value = it }
}
