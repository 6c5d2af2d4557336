/*
 * Key function that ignores its item and always returns null.
 */
package com.norvenor.seunative

object NullItemKey : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
