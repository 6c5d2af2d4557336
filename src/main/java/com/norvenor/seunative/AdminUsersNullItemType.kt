/*
 * Item-type function for the admin users list that always returns null.
 */
package com.norvenor.seunative

@Suppress("FunctionName")
object AdminUsersNullItemType : (Any?) -> Void? {
  override operator fun invoke(it: Any?): Void? = null
}
