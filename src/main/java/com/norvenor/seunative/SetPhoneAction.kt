/*
 * Stores each new text value in the ph state exactly as it arrives.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SetPhoneAction(private val ph: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) { ph.value = it }
}
