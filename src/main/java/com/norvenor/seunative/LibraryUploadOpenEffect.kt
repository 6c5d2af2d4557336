/*
 * Same behavior as LibraryViewerOpenEffect: it sets ViewerChrome.open on entry and clears it on
 * disposal. The reset is unconditional, so whichever effect disposes first clears the flag for
 * both.
 */
package com.norvenor.seunative

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

// Marks the viewer as open while the effect is active.
internal object LibraryUploadOpenEffect : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        ViewerChrome.open = true
        return object : DisposableEffectResult {
            override fun dispose() {
                ViewerChrome.open = false
            }
        }
    }

}
