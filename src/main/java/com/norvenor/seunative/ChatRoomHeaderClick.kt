/*
 * A no-op click handler; invoking it has no effect.
 */
package com.norvenor.seunative

private object ChatRoomHeaderClick : () -> Unit {
    override fun invoke() {}
}
