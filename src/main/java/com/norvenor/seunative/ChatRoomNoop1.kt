/*
 * Stateless singleton: every caller shares one instance with no per-use allocation.
 */
package com.norvenor.seunative

// Callback that intentionally does nothing.
internal object ChatRoomNoop1 : () -> Unit {
    override fun invoke() {}
}
