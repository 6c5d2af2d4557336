/*
 * Shared callback that does nothing, for places requiring an action.
 */
package com.norvenor.seunative

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
