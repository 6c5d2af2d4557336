/*
 * Single shared instance; passing it never allocates a new lambda object.
 */
package com.norvenor.seunative

// Callback that intentionally does nothing.
internal object ChatRoomNoop3 : () -> Unit {
    override fun invoke() {}
}
