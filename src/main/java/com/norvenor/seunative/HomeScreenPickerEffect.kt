/*
 * Auto-opens the media picker when composing a non-text post with no media chosen, limiting it to
 * videos for kind "video" and to images for any other kind.
 */
package com.norvenor.seunative

import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

internal class HomeScreenPickerEffect(
    private val openComposePicker: () -> Unit,
    private val composing: MutableState<Boolean>,
    private val composeKind: MutableState<String>,
    private val composeMedia: MutableState<Uri?>,
    private val composeMediaReq: MutableState<PickVisualMediaRequest>,
) {
    suspend operator fun invoke() {
        // Requiring no chosen media keeps the picker from reopening once a selection has filled
        // composeMedia.
        if (composing.value && composeKind.value != "text" && composeMedia.value == null) {
            composeMediaReq.value = PickVisualMediaRequest(
                if (composeKind.value == "video") ActivityResultContracts.PickVisualMedia.VideoOnly
                else ActivityResultContracts.PickVisualMedia.ImageOnly
            )
            openComposePicker()
        }
    }
}
