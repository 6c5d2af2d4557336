/*
 * Keeps only digits and at most two of them, so "a1b23" becomes "12".
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class AgeDigitsAction(private val age: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) { age.value = it.filter { c -> c.isDigit() }.take(2) }
}
