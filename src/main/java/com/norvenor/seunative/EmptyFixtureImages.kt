/*
 * Supplies the image map keyed by name, which is always empty when invoked.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Default fixture images: none.
 */
internal object EmptyFixtureImages : () -> Map<String, ImageBitmap> {
    override operator fun invoke(): Map<String, ImageBitmap> = emptyMap()
}
