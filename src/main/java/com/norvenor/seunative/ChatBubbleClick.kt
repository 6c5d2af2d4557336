/*
 * A click callback that ignores the event and does nothing.
 */
package com.norvenor.seunative

private object ChatBubbleClick : () -> Unit {
    override fun invoke() {}
}
