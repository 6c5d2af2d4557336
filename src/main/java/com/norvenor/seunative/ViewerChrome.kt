/*
 * A single shared holder for the viewer top bar. open and badge are Compose snapshot state, so
 * writing them recomposes readers, while the callbacks are plain fields.
 */
package com.norvenor.seunative

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Shared state for the viewer's top-bar chrome: open flag, badge count
 * and the bell/gear callbacks.
 */
object ViewerChrome {
    var open: Boolean by mutableStateOf(false)
    var badge: Int by mutableStateOf(0)
    /**
     * These are plain fields, not state: swapping a callback does not recompose anything, and the
     * defaults do nothing.
     */
    var onBell: () -> Unit = {}
    var onGear: () -> Unit = {}
}
