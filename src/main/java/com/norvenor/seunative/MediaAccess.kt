/*
 * rememberMediaAccess: the action a screen calls to open a media picker. The pickers used here
 * are the system photo picker, which hands the app read access to what the user picks, so the
 * action runs the given block straight away; the block seen is always the latest one.
 */
package com.norvenor.seunative

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

@Composable
fun rememberMediaAccess(block: () -> Unit): () -> Unit {
    val current by rememberUpdatedState(block)
    return remember { { current() } }
}
