/*
 * Launches the premium request coroutine on click with no note check; a blank note is sent as an
 * empty string after trimming.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PremiumRequestLauncher(
    private val scope: CoroutineScope,
    private val noteDelegate: MutableState<String>,
    private val msgDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch(block = PremiumRequestCoroutine(noteDelegate, msgDelegate))
    }
}
