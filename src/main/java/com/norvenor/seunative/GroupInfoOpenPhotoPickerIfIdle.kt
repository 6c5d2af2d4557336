/*
 * Wraps the photo-picker opener so it fires only when no upload is running.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// تفعيل منتقي الصورة مشروطاً بعدم وجود رفع جارٍ.
fun gcOpenPhotoPickerIfIdle(
    openGroupPhotoPicker: () -> Unit,
    uploadingPhotoDelegate: MutableState<Boolean>,
): () -> Unit = GroupInfoOpenPhotoPickerIfIdle@{
    // A tap while the upload flag is true is dropped.
    if (!(uploadingPhotoDelegate.value)) openGroupPhotoPicker()
}
