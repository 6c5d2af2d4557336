/*
 * Text callback that accepts a string and discards it with no effect.
 */
package com.norvenor.seunative

internal object CommentsSheetIgnoreText : (String) -> Unit {
  override fun invoke(it: String) { }
}
