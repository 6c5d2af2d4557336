/*
 * Zero-argument provider that always yields false, usable as a default.
 */
package com.norvenor.seunative

internal object LocalViewerPreviewDefault : () -> Boolean {
    override fun invoke(): Boolean = false
}
