/*
 * Each call flips searchOpen, and composables that read that state recompose with the new value.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// Toggles the member search field open or closed.
internal class SearchToggleAction(private val searchOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        searchOpen.value = !searchOpen.value
    }
}
