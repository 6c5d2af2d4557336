/*
 * Passes the current pw value to Sb.setPassword with no trimming.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SetPasswordAction(private val pw: MutableState<String>) : () -> Unit {
  override fun invoke(): Unit = Sb.setPassword(pw.value)
}
