/*
 * Wraps opening one item as a no-argument callback: each call launches OpenFileCoroutine in the
 * given scope with the context, item and error state.
 */
package com.norvenor.seunative

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class OpenFileAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val item: JSONObject,
    private val err: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Each call starts its own coroutine, so repeated taps launch repeated opens.
        scope.launch(block = OpenFileCoroutine(context, item, err))
    }
}
