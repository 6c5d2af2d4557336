/*
 * Collects lecture metadata and lets the user pick one file with the system content picker. On
 * submit, go() checks the file's size and type twice: once with the size the provider reports and
 * once with the real byte count. It then uploads the bytes to a per-user path and inserts a
 * metadata row that points at that path. The form fields, the picked Uri and the busy, done and
 * error flags are remembered state that both go() and the layout read, and the submit button stays
 * disabled while busy. After a successful insert the form either closes or stays open to show an
 * access code.
 */
package com.norvenor.seunative

import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.time.Instant

// ── Upload form ──────────────────────────────────────────────────────────────
// Pick file → size/type check → storage upload → metadata insert, with the
// stored file removed again when the insert fails; access code when visibility=code.

@Composable
internal fun LibraryUploadForm(onClose: (Boolean) -> Unit) {
    var title by remember { mutableStateOf("") }
    var lecturer by remember { mutableStateOf("") }
    var college by remember { mutableStateOf("") }
    var dept by remember { mutableStateOf("") }
    var year by remember { mutableStateOf("") }
    var term by remember { mutableStateOf("") }
    var subject by remember { mutableStateOf("") }
    // Only ever "students" or "code", because the access card toggles between exactly these two
    // strings; "code" changes what happens after a successful insert.
    var visibility by remember { mutableStateOf("students") }
    var allowDownload by remember { mutableStateOf(false) }
    // go() parses this as whole days, so a blank, non-numeric, zero or negative value means no
    // early access and stores JSON null.
    var earlyDays by remember { mutableStateOf("") } // "" = متاح الآن, "3" = +3 يوم
    var pickedUri by remember { mutableStateOf<Uri?>(null) }
    var fileName by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // The callback runs on cancel too, so a null uri clears the selection and the name; the name
    // falls back to "" when the provider returns no row or no DISPLAY_NAME column.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        pickedUri = uri
        fileName = uri?.let {
            ctx.contentResolver.query(it, null, null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    val i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (i >= 0) c.getString(i) else ""
                } else ""
            }
        } ?: ""
    }

    // Becomes true only after the metadata insert succeeds; it locks the pick box, turns the
    // submit button into a close button and is the value the header passes to onClose.
    var done by remember { mutableStateOf(false) }
    var uploadedId by remember { mutableStateOf("") }
    var downloadCode by remember { mutableStateOf("") }

    // Year and term choices are fixed lists, while college and subject come from the lookup below.
    val yearOpts = (1..5).map { "Year $it" }
    val termOpts = listOf("Term 1", "Term 2")
    // Dropdown options loaded from the lookup rows.
    var collegeOpts by remember { mutableStateOf<List<String>>(emptyList()) }
    var subjectOpts by remember { mutableStateOf<List<String>>(emptyList()) }

    LaunchedEffect(Unit) {
        // A failed lookup leaves the option lists empty.
        try {
            val rows = io { LoadLibraryItems() }
            // Blank values are dropped and duplicates collapse in first-seen order, so three rows
            // sharing one college yield one option.
            collegeOpts = rows.map { str(it, "college") }.filter { it.isNotBlank() }.distinct()
            subjectOpts = rows.map { str(it, "subject") }.filter { it.isNotBlank() }.distinct()
        } catch (_: Exception) {
        }
    }

    // Only title, lecturer and a picked file are required; empty dropdowns are sent as "".
    fun go() {
        val uri = pickedUri
        if (title.isBlank() || lecturer.isBlank() || uri == null) {
            error = "العنوان واسم المحاضر والملف مطلوبة"
            return
        }
        scope.launch {
            error = ""
            busy = true
            var path = ""
            try {
                // Stays -1 when the provider reports no size; coerceAtLeast(0) then passes 0, so
                // the first check looks mostly at the type and the real size is checked after
                // reading.
                var size = -1L
                ctx.contentResolver.query(uri, null, null, null, null)?.use { c ->
                    if (c.moveToFirst()) {
                        val i = c.getColumnIndex(OpenableColumns.SIZE)
                        if (i >= 0) size = c.getLong(i)
                    }
                }
                val mime = ctx.contentResolver.getType(uri) ?: ""
                libCheckFile(size.coerceAtLeast(0), mime)?.let { error = it; busy = false; return@launch }
                val bytes = io { ReadUriBytes(ctx, uri)() }
                // The same check runs again on the real length, so a file the provider listed as 0
                // bytes is still measured before any upload.
                libCheckFile(bytes.size.toLong(), mime)?.let { error = it; busy = false; return@launch }

                // 1. Upload at {uid}/{ts}-{safe}
                val uid = Sb.uid ?: ""
                // For example, uid "u1" at 1700000000000 ms gives "u1/1700000000000-" followed by
                // libSafeName of the picked name, or of "file" when the name is blank; a null uid
                // gives a path starting with "/".
                path = "$uid/${System.currentTimeMillis()}-${libSafeName(fileName.ifBlank { "file" })}"
                try {
                    io { UploadBytes(path, bytes, mime)() }
                } catch (e: Exception) {
                    error = "فشل رفع الملف: ${e.message ?: ""}"
                    busy = false
                    return@launch
                }

                // 2. Metadata insert
                val days = earlyDays.trim().toLongOrNull() ?: 0L
                // Early access is days × 86400 seconds from now, so "3" adds 259200 s and is
                // stored as an ISO-8601 UTC instant string.
                val row = JSONObject()
                    .put("title", title.trim())
                    .put("lecturer", lecturer.trim())
                    .put("content_type", "lecture")
                    .put("college", college)
                    .put("department", dept)
                    .put("academic_year", year)
                    .put("semester", term)
                    .put("subject", subject)
                    .put("visibility", visibility)
                    .put("allow_download", allowDownload)
                    .put(
                        "early_access_until",
                        if (days > 0) Instant.now().plusSeconds(days * 86400)
                            .toString() else JSONObject.NULL,
                    )
                    .put("file_path", path)
                    .put("file_size", bytes.size)
                    .put("uploader", uid)
                // Stays "" when the insert returns null or a row without an id; the upload still
                // counts as done, but no code is requested and the form closes.
                var id = ""
                try {
                    val inserted = io { InsertLibraryItem(row)() }
                    id = inserted?.let { str(it, "id") } ?: ""
                } catch (e: Exception) {
                    // 3. Metadata failed → drop the orphan file.
                    try {
                        // A failed delete is ignored so that the user sees the insert error, not
                        // the rollback error.
                        io { RemoveLibraryFile(path)() }
                    } catch (_: Exception) {
                    }
                    error = "فشل حفظ البيانات: ${e.message ?: ""}"
                    busy = false
                    return@launch
                }
                // Done is set before the code request, so the form shows the finished state even
                // if issuing the code fails.
                uploadedId = id
                busy = false
                done = true
                // visibility=code → issue the access code and stay open.
                if (visibility == "code" && id.isNotBlank()) {
                    try {
                        // Whitespace and surrounding double quotes are stripped, so a body of
                        // "\"AB12\"\n" becomes AB12.
                        downloadCode = io { CreateRowCode(id)() }.trim().trim('"')
                    } catch (_: Exception) {
                        error = "تم الرفع لكن تعذر إنشاء الكود"
                    }
                } else {
                    onClose(true)
                }
            } catch (_: Exception) {
                // Catches failures outside the inner handlers, such as the provider query, getType
                // or reading the bytes, and reports them with one generic message.
                error = "تعذر الاتصال بالخادم"
                busy = false
            }
        }
    }

    // Read from current state on each recomposition; after an upload the code states appear only
    // when uploadedId is non-blank, so a manual request always targets the inserted row.
    val isCodeAccess = visibility == "code"
    Column(
        modifier = Modifier.fillMaxSize().background(UsersBg)
            .verticalScroll(rememberScrollState()).padding(bottom = 16.dp),
    ) {
        // The header close reports done, so leaving after a successful upload still passes true.
        UploadHeader(ViewerChrome.badge, { onClose(done) }, ViewerChrome.onBell, ViewerChrome.onGear)
        UploadTextCard(tr("عنوان الملف"), title) { title = it }
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            UploadDropCard(tr("الكلية:"), college, collegeOpts, modifier = Modifier.weight(1f)) { college = it }
            UploadDropCard(tr("الفرقة:"), year, yearOpts, modifier = Modifier.weight(1f)) { year = it }
        }
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            UploadDropCard(tr("الفصل:"), term, termOpts, modifier = Modifier.weight(1f)) { term = it }
            UploadDropCard(tr("المادة:"), subject, subjectOpts, modifier = Modifier.weight(1f)) { subject = it }
        }
        UploadTextCard(tr("اسم المحاضر"), lecturer) { lecturer = it }
        UploadAccessCard(
            paid = isCodeAccess,
            onPaid = { visibility = if (it) "code" else "students" },
            code = downloadCode,
            canGenerate = done && isCodeAccess && uploadedId.isNotBlank(),
            onGenerate = {
                scope.launch {
                    // Manual retry of code creation; on failure the earlier downloadCode is kept
                    // and only error is set.
                    runCatching {
                        val code = io { CreateRowCode(uploadedId)() }
                        downloadCode = code.trim().trim('"')
                    }.onFailure { error = "فشل إنشاء رمز التحميل" }
                }
            },
            codePlaceholder = tr("يُنشأ بعد الرفع"),
        )
        // File pick card
        UploadPickBox(
            label = when { fileName.isNotBlank() -> fileName
                else -> tr("اختر ملف PDF أو فيديو") },
            progress = if (done) 1f else if (busy) 0.5f else null,
            progressLabel = if (done) tr("تم الرفع") else tr("جارٍ الرفع..."),
            onClick = {
                if (!busy && !done) launcher.launch("*/*")
            },
        )
        // Error text
        if (error.isNotBlank()) {
            Text(
                tr(error),
                modifier = Modifier.padding(horizontal = 20.dp),
                color = UsersRed, fontSize = 14.sp,
            )
        }
        // Submit / done
        UploadSubmit(tr(if (done) "تم" else "رفع الملف"), !busy) {
            // Once done, the same button only closes with true and never starts a second upload.
            if (done) onClose(true) else go()
        }
        Text(
            tr("تم تصميم التطبيق بواسطة Sam Rivers"),
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            color = Color(0xFF8A9098), fontSize = 12.sp, textAlign = TextAlign.Center,
        )
    }
}
