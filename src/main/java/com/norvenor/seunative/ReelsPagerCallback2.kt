/*
 * Another no-argument callback that performs no action when invoked.
 */
package com.norvenor.seunative

private object ReelsPagerCallback2 : () -> Unit {
    override fun invoke() {}
}
