/*
 * A no-argument callback whose invocation does nothing at all.
 */
package com.norvenor.seunative

private object ReelsPagerCallback1 : () -> Unit {
    override fun invoke() {}
}
