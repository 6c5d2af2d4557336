/*
 * Keeps only the digit characters of typed text and writes them to the hours state; an all-letter
 * entry becomes empty.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class HoursInputFilter(private val hoursState: MutableState<String>) : (String) -> Unit {
  override fun invoke(value: String) { hoursState.value = value.filter(Char::isDigit) }
}
