/*
 * Packages a call to regenerate as a no-argument callback: the image map, busy flag, message list,
 * coroutine scope, text, error and pending states are captured once and handed to regenerate
 * unchanged on every invocation.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

class RegenerateAction(
    private val imgs: SnapshotStateMap<Int, AiImg>,
    private val busy: MutableState<Boolean>,
    private val msgs: MutableState<MutableList<Pair<String, String>>>,
    private val scope: CoroutineScope,
    private val t: MutableState<String>,
    private val err: MutableState<String>,
    private val pending: MutableState<AiImg?>,
) : () -> Unit {

    override fun invoke() {
        regenerate(imgs, busy, msgs, scope, t, err, pending)
    }
}
