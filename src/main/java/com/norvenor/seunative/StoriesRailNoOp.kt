/*
 * Holds a stateless singleton callback that does nothing when invoked.
 */
package com.norvenor.seunative

private object StoriesRailNoOp : () -> Unit {
  override fun invoke() {
  }
}
