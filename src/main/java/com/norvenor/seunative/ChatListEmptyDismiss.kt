/*
 * Another no-argument callback that does nothing when invoked.
 */
package com.norvenor.seunative

internal object ChatListEmptyDismiss : () -> Unit {
    override fun invoke() {
    }
}
