/*
 * Flips the caption-expanded state on every call, so repeated clicks alternate between expanded
 * and collapsed.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ReelsCaptionToggle(private val capExpanded: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() { capExpanded.value = !capExpanded.value }
}
