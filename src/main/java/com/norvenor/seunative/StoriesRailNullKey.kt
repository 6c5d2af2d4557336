/*
 * Returns null for every item, whatever the value passed in.
 */
package com.norvenor.seunative

object StoriesRailNullKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
