/*
 * Text callback that accepts a string and discards it with no effect.
 */
package com.norvenor.seunative

internal object CommentsSheetIgnoreText : Function1<String, Unit> {
  override fun invoke(it: String) { }
}
