/*
 * DisposableEffect body that sets the shared ViewerChrome.open flag on entry. It clears the flag
 * on disposal, when the effect leaves composition or its keys change.
 */
package com.norvenor.seunative

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

// Marks the viewer as open while the effect is active.
internal object LibraryViewerOpenEffect : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        ViewerChrome.open = true
        return object : DisposableEffectResult {
            override fun dispose() {
                ViewerChrome.open = false
            }
        }
    }

}
