/*
 * Launches the verification request coroutine in the given scope on click; two clicks start two
 * coroutines and send two inserts.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VerificationRequestLauncher(
    private val scope: CoroutineScope,
    private val noteDelegate: MutableState<String>,
    private val msgDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch(block = VerificationRequestCoroutine(noteDelegate, msgDelegate))
    }
}
