/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.norvenor.seunative

internal object MessageRowLambda : () -> Unit {
    override fun invoke() {}
}
