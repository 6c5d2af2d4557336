/*
 * Wraps aiLoadImage for a stored context and URI as a no-argument function returning an AiImg or
 * null.
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri

internal class AiLoadImageAction(
    private val ctx: Context,
    private val uri: Uri
) : () -> AiImg? {
    override fun invoke(): AiImg? = aiLoadImage(
        ctx,
        uri
    )
}
