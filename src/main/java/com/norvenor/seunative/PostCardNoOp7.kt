/*
 * Holds a stateless singleton callback that does nothing when invoked.
 */
package com.norvenor.seunative

private object PostCardNoOp7 : () -> Unit {
  override fun invoke() {
  }
}
