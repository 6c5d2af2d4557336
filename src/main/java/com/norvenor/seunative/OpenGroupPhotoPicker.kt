/*
 * A singleton no-op that can stand wherever a photo-picker callback is required.
 */
package com.norvenor.seunative

/** Default photo picker action; does nothing. */
private object OpenGroupPhotoPicker : () -> Unit {
    override fun invoke() {}
}
