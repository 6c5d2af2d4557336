/*
 * Stores each new text value in the un state exactly as it arrives.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SetUsernameAction(private val un: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) { un.value = it }
}
