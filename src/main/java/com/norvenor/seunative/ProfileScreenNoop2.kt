/*
 * Stateless handler whose invoke returns at once and changes nothing.
 */
package com.norvenor.seunative

/** No-op callback. */
private object ProfileScreenNoop2 : () -> Unit {
  override fun invoke() {
  }
}
