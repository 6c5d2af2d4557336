/*
 * Holds a stateless callback whose invoke does nothing when called.
 */
package com.norvenor.seunative

private object FeedVideoNoOp : () -> Unit {
  override fun invoke() {
  }
}
