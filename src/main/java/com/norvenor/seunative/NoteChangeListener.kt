/*
 * Copies each note field edit into the note state that both request inserts read.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class NoteChangeListener(
    private val noteDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        noteDelegate.value = it
    }
}
