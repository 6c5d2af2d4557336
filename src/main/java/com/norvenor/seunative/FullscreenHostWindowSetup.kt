/*
 * Switches a window to edge-to-edge drawing and hides the status and navigation bars, which a
 * swipe brings back briefly; a null window is ignored.
 */
package com.norvenor.seunative

import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

private class FullscreenHostWindowSetup(private val window: Window?) : () -> Unit {
    override fun invoke() { window?.let { w ->
        WindowCompat.setDecorFitsSystemWindows(w, false)
        val c = WindowInsetsControllerCompat(w, w.decorView)
        c.hide(WindowInsetsCompat.Type.systemBars())
        c.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    } }
}
