/*
 * Renders a library item's header inside a lazy list: a top bar with download, share and
 * navigation actions, then a row with the item's subject and a logo. Download launches a coroutine
 * in the supplied scope, which builds a file name, gets a URL inside io and opens it externally; a
 * failure writes a fixed message to the shared error state. Share sends the title as plain text
 * through a chooser.
 */
package com.norvenor.seunative

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class LibraryItemContent(
    private val item: JSONObject,
    private val bellBadge: Int,
    private val onBack: () -> Unit,
    private val onBell: () -> Unit,
    private val onGear: () -> Unit,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val err: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val allowDownload = ViewerLogic.allowDownload(item)
        // This runs only on click, and exceptions from the URL fetch or from startActivity are
        // caught inside the launched coroutine.
        val doDownload: () -> Unit = {
            scope.launch {
                try {
                    // For example, title "Notes" and file_path "a/b.pdf" give "Notes.pdf"; a blank
                    // title gives "file", and a path with no dot takes the extension "bin".
                    val name = (item.str("title").ifBlank { "file" }) + "." + item.str("file_path").substringAfterLast('.', "bin")
                    val url = io { ViewerLogic.withDownloadFlag(Sb.signedUrl("library", item.str("file_path"), 5 * 60), name) }
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) { err.value = "تعذر التحميل" }
            }
        }
        val doShare: () -> Unit = {
            ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, item.str("title")), null))
        }
        // The download action is also offered while a viewer sample is provided
        val showDownload = allowDownload || LocalViewerSample.current != null
        ViewerTopBar(showDownload, doDownload, doShare, bellBadge, onBack, onBell, onGear)
        // When the subject is blank the title is used instead, and maxLines 2 below limits its
        // height.
        val s = item.str("subject").ifBlank { item.str("title") }
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 4.dp, end = 14.dp, bottom = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(s, Modifier.weight(1f), color = Color(0xFF111B3A), fontSize = 21.sp, fontWeight = FontWeight.ExtraBold, maxLines = 2)
            BrandLogo(36)
        }
    }
}
