/*
 * Clearing the media also lets HomeScreenPickerEffect open the picker again for a non-text compose
 * kind, since it only fires while composeMedia is null.
 */
package com.norvenor.seunative

import android.net.Uri
import androidx.compose.runtime.MutableState

/** Drop the chosen media and its MIME type. */
internal class ClearComposeMedia(
    private val composeMedia: MutableState<Uri?>,
    private val composeMime: MutableState<String>,
) {
    operator fun invoke() {
        composeMedia.value = null; composeMime.value = ""
    }
}
