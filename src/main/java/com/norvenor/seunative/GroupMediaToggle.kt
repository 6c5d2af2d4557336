/*
 * Flips mediaOpen on each call, so successive clicks alternate open and closed.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class GroupMediaToggle(
    private val mediaOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        mediaOpen.value = !mediaOpen.value
    }
}
