/*
 * Click callback that takes no arguments and does nothing when invoked.
 */
package com.norvenor.seunative

internal object HomeScreenEmptyClick : () -> Unit {
  override fun invoke() {}
}
