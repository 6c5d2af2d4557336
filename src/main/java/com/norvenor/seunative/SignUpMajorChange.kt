/*
 * Writes each major edit unchanged into its state, with no filtering or length cap.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class SignUpMajorChange(
    private val majState: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) { majState.value = it }
}
