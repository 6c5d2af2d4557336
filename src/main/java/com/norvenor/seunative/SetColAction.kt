/*
 * Stores each new text value in the col state exactly as it arrives.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SetColAction(private val col: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) { col.value = it }
}
