/*
 * Stores the given string in cm, replacing any earlier value or null.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ShellSetCmFromInput(private val cm: MutableState<String?>) : (String) -> Unit {
    override fun invoke(text: String) {
        cm.value = text
    }
}
