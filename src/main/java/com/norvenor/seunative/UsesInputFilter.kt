/*
 * Strips all non-digit characters from typed text and stores the rest in the uses state, so it
 * holds only digits.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class UsesInputFilter(private val usesState: MutableState<String>) : (String) -> Unit {
  override fun invoke(value: String) { usesState.value = value.filter(Char::isDigit) }
}
