/*
 * Hands the story's media URL to whatever activity can view it.
 */
package com.norvenor.seunative

import android.content.Context
import android.content.Intent
import android.net.Uri
import org.json.JSONObject

/** Opens the story's media URL with an ACTION_VIEW intent. */
internal class OpenMediaAction(
    private val ctx: Context,
    private val story: JSONObject,
) : () -> Unit {
    /**
     * The URL is read from media_url through str. startActivity throws if no activity handles the
     * intent.
     */
    override fun invoke() { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(str(story, "media_url")))) }
}
