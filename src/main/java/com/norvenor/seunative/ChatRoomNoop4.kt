/*
 * Stateless singleton object filling a () -> Unit slot without per-call allocation.
 */
package com.norvenor.seunative

// Callback that intentionally does nothing.
internal object ChatRoomNoop4 : () -> Unit {
    override fun invoke() {}
}
