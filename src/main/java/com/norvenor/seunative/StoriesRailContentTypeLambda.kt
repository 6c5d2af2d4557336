/*
 * Looks up items[index] and applies contentType to it; out-of-range indexes throw.
 */
package com.norvenor.seunative

class StoriesRailContentTypeLambda(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override operator fun invoke(index: Int): Any? = contentType(items[index])
}
