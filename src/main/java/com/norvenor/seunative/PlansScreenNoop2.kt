/*
 * Stateless callback that ignores every invocation and returns right away.
 */
package com.norvenor.seunative

/** No-op callback. */
private object PlansScreenNoop2 : () -> Unit {
  override fun invoke() {
  }
}
