/*
 * Holds a stateless callback whose invoke does nothing when called.
 */
package com.norvenor.seunative

private object ComposerCardNoOp : () -> Unit {
  override fun invoke() {
  }
}
