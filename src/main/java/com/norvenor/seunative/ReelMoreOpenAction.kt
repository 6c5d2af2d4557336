/*
 * No-argument callback that sets the shared moreOpen state to true. Nothing here ever resets it.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ReelMoreOpenAction(private val moreOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        moreOpen.value = true
    }
}
