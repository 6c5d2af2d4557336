/*
 * Text callback that takes a string and ignores it entirely.
 */
package com.norvenor.seunative

internal object HomeScreenIgnoreText : Function1<String, Unit> {
  override fun invoke(it: String) { }
}
