/*
 * Item function that ignores its argument, so invoke always returns null.
 */
package com.norvenor.seunative

/** Gives every item the same (null) content type. */
object NullItemKey : Function1<Any?, Void?> {
  override fun invoke(item: Any?): Void? {
    return null
  }
}
