/*
 * Input callback that drops every non-digit character before storing the text in the days state;
 * empty input stays empty.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class DaysInputFilter(private val daysState: MutableState<String>) : (String) -> Unit {
  override fun invoke(value: String) { daysState.value = value.filter(Char::isDigit) }
}
