/*
 * A function object that takes no arguments and does nothing when invoked.
 */
package com.norvenor.seunative

private object UserProfileNoOp : () -> Unit {

    override fun invoke() {}
}
