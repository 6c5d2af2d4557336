/*
 * A no-argument callback whose invocation does nothing, usable where a handler is required.
 */
package com.norvenor.seunative

internal object ChatListEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
