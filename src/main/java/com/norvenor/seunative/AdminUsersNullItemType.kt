/*
 * Item-type function for the admin users list that always returns null.
 */
package com.norvenor.seunative

@Suppress("FunctionName")
object AdminUsersNullItemType : (Any?) -> Nothing? {
  override operator fun invoke(it: Any?): Nothing? = null
}
