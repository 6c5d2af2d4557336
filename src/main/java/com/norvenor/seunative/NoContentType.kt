/*
 * Gives every grid item the same null content type.
 */
package com.norvenor.seunative

/** Empty content-type lookup: every item has a null content type. */
private object NoContentType : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
