/*
 * Writes each string it receives into the body state, replacing the previous value.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class SupportBodySetter(private val bodyState: MutableState<String>) : (String) -> Unit { override fun invoke(value: String) { bodyState.value = value } }
