/*
 * Opens a library item's file outside the app: it gets a URL from Sb.signedUrl inside io and
 * launches a VIEW intent, and any failure sets the shared error state to a fixed message.
 */
package com.norvenor.seunative

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class OpenFileCoroutine(private val ctx: Context, private val item: JSONObject, private val err: MutableState<String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val url = io { Sb.signedUrl("library", item.str("file_path"), 5 * 60) }
            // If no app can handle the URL, the ActivityNotFoundException is caught below as well.
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            err.value = "تعذر فتح الملف"
        }
    }
}
