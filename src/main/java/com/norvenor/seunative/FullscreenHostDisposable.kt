/*
 * Restores the activity's earlier requested orientation when a Compose disposable effect is
 * disposed; with a null activity, disposal does nothing.
 */
package com.norvenor.seunative

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

private class FullscreenHostDisposable(private val activity: Activity?, private val oldOrientation: Int) :
    DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = oldOrientation
    }
}
