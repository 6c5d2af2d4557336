/*
 * Shared callback object whose invoke does nothing when it is called.
 */
package com.norvenor.seunative

/** No-op callback. */
private object PlansScreenNoop1 : () -> Unit {
  override fun invoke() {
  }
}
