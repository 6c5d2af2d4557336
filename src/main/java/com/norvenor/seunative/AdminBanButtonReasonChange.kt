/*
 * Stores each edit of the ban reason field in the shared state, untrimmed.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class AdminBanButtonReasonChange(private val reasonState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { reasonState.value = it }
}
