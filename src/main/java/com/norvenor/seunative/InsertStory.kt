/*
 * Builds the stories row for an upload. media_url is the post-media public URL of path, so it must
 * use the same path the file was uploaded to.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** Inserts the stories row for an uploaded media story (public URL + media type). */
internal class InsertStory(
    private val uid: String,
    private val path: String,
    private val vid: Boolean,
) : () -> JSONObject {
    /**
     * vid chooses media_type: true gives video and false gives image.
     */
    override fun invoke(): JSONObject = Sb.insert(
        "stories",
        JSONObject()
            .put("author", uid)
            .put("media_url", Sb.publicUrl("post-media", path))
            .put("media_type", if (vid) "video" else "image"),
    )
}
