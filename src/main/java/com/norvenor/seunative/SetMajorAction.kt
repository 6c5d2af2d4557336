/*
 * Stores each new text value in the maj state exactly as it arrives.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SetMajorAction(private val maj: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) { maj.value = it }
}
