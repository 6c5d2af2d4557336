/*
 * Writes each string it receives into the subject state, replacing the previous value.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class SupportSubjectSetter(private val subjState: MutableState<String>) : (String) -> Unit { override fun invoke(value: String) { subjState.value = value } }
