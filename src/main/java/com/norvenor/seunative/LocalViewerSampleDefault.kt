/*
 * Zero-argument provider that always yields null instead of a Long pair.
 */
package com.norvenor.seunative

internal object LocalViewerSampleDefault : () -> Pair<Long, Long>? {
    override fun invoke(): Pair<Long, Long>? = null
}
