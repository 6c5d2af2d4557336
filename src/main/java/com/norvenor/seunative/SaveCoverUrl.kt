/*
 * When invoked, writes url into cover_url of the profiles row whose id equals uid.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class SaveCoverUrl(
    private val uid: String,
    private val url: String,
) : () -> Unit {
    override fun invoke() {
        Sb.patch("profiles", "id=eq.$uid", JSONObject().put("cover_url", url))
    }
}
