/*
 * Stateless singleton, so all callers share one instance, nothing allocated.
 */
package com.norvenor.seunative

// Callback that intentionally does nothing.
internal object ChatRoomNoop2 : () -> Unit {
    override fun invoke() {}
}
