/*
 * Callback object that does nothing each time it is invoked.
 */
package com.norvenor.seunative

/** No-op callback. */
private object ProfileScreenNoop1 : () -> Unit {
  override fun invoke() {
  }
}
