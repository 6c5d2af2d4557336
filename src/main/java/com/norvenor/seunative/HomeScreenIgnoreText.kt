/*
 * Text callback that takes a string and ignores it entirely.
 */
package com.norvenor.seunative

internal object HomeScreenIgnoreText : (String) -> Unit {
  override fun invoke(it: String) { }
}
