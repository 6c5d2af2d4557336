/*
 * Empty handler that can be passed wherever a callback is required.
 */
package com.norvenor.seunative

/** No-op callback. */
private object PlansScreenNoop3 : () -> Unit {
  override fun invoke() {
  }
}
