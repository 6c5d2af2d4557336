/*
 * Asks the system to view the story's media_url through an ACTION_VIEW intent, and ignores any
 * exception, such as no activity able to handle it.
 */
package com.norvenor.seunative

import android.content.Context
import org.json.JSONObject

internal class OpenMedia(private val ctx: Context, private val s: JSONObject) : () -> Unit { override fun invoke() { try { ctx.startActivity( android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(str(s, "media_url"))) ) } catch (e: Exception) { } } }
