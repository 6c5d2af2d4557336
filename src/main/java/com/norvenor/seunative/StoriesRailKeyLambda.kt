/*
 * Looks up items[index] and applies key to it; out-of-range indexes throw.
 */
package com.norvenor.seunative

class StoriesRailKeyLambda(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  override operator fun invoke(index: Int): Any = key(items[index])
}
