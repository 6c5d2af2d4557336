/*
 * A callback for string values that does nothing with its argument.
 */
package com.norvenor.seunative

internal object IgnoreOtpComplete : Function1<String, Unit> {
  override fun invoke(it: String) {}
}
