/*
 * A callback for string values that does nothing with its argument.
 */
package com.norvenor.seunative

internal object IgnoreOtpComplete : (String) -> Unit {
  override fun invoke(it: String) {}
}
