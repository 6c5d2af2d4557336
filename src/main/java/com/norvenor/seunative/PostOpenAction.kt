/*
 * Tap action for a post: video posts call onOpenReels, and any other media type is stored in
 * zoomPost for display.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class PostOpenAction(
    private val post: JSONObject,
    private val onOpenReels: () -> Unit,
    private val zoomPost: MutableState<JSONObject?>
) : () -> Unit {
    override fun invoke() {
        if (str(post, "media_type") == "video") onOpenReels() else zoomPost.value = post
    }
}
