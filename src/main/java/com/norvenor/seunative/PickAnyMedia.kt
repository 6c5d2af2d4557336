/*
 * Sets the shared picker request to accept both images and videos, then launches the picker.
 */
package com.norvenor.seunative

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

/** "Photo or video" — opens the picker for either kind of media. */
internal class PickAnyMedia(
    private val openComposePicker: () -> Unit,
    private val composeMediaReq: MutableState<PickVisualMediaRequest>,
) {
    operator fun invoke() {
        // Replaces any image-only or video-only request that HomeScreenPickerEffect may have left
        // in the shared state.
        composeMediaReq.value =
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
        openComposePicker()
    }
}
