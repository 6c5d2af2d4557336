/*
 * A third no-argument callback; calling it has no effect.
 */
package com.norvenor.seunative

private object ReelsPagerCallback3 : () -> Unit {
    override fun invoke() {}
}
