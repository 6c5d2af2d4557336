/*
 * Dismiss handler that only sets the confirmation state to false and starts no work.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class CancelStopAction(private val confirm: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        return writeKillActive(confirm, false)
    }
}
