/*
 * Sets cm back to null, dropping whatever string it held.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ShellClearCm(private val cm: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        cm.value = null
    }
}
