/*
 * Requests a signed URL for the item's file_path in the library bucket, with 60 as the signedUrl
 * argument. The URL is wrapped by libDownloadUrl, parsed and handed to an ACTION_VIEW intent.
 */
package com.norvenor.seunative

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

import org.json.JSONObject

// Opens a signed download link for the item's file in an external viewer.
internal suspend fun openLibraryDownload(
    ctx: Context,
    item: JSONObject,
    err: MutableState<String>
) {
    try {
        val signed: String = io { Sb.signedUrl("library", str(item, "file_path"), 60) }
        val url = Uri.parse(libDownloadUrl(signed))
        ctx.startActivity(Intent(Intent.ACTION_VIEW, url))
    } catch (e: Exception) {
        err.value = "تعذر التحميل"
    }
}
