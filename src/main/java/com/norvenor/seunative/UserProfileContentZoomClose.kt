/*
 * Sets the shared zoomPost state to null, so it no longer holds a post.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class UserProfileContentZoomClose(
    private val zoomPost: MutableState<JSONObject?>,
) : () -> Unit {

    override fun invoke() {
        zoomPost.value = null
    }
}
