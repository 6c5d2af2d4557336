/*
 * Stateless helpers for the content viewer. They read fields of an item JSONObject through str,
 * optBoolean and optLong and turn them into labels, icons, colors, durations and related-item
 * lists. The playback helpers work only on millisecond longs and float rates and never touch a
 * player, so they can be called in any order.
 */
package com.norvenor.seunative

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Assignment
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Summarize
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import java.util.Locale
import kotlin.math.abs
import org.json.JSONObject

object ViewerLogic {
    /** Step used when seeking forward or backward. */
    const val SEEK_STEP_MS = 10_000L

    /**
     * The playback rates in display order. Each one formats through speedLabel, for example 0.75f
     * gives 0.75x and 1f gives 1x.
     */
    val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

    private val VIDEO_EXT = listOf("mp4", "webm", "mov")

    /**
     * placeholderColor picks from this list by hash modulo its size, so reordering or resizing it
     * changes the color of every subject.
     */
    val SUBJECT_COLORS = listOf(
        Navy,
        Color(0xFF1E50A2),
        Red,
        Orange,
        Color(0xFFB8891B),
    )

    fun isVideo(item: JSONObject): Boolean {
        if (item.str("content_type").equals("video", ignoreCase = true)) return true
        // Fall back to the file extension, ignoring any query string.
        val ext = item.str("file_path").substringBefore('?').substringAfterLast('.', "").lowercase(Locale.ROOT)
        // For example, a file_path of "a/b.MP4?t=1" gives "mp4" and counts as video, while a path
        // with no dot gives "" and does not.
        return ext in VIDEO_EXT
    }

    fun allowDownload(item: JSONObject): Boolean = item.optBoolean("allow_download", false)

    fun speedLabel(s: Float): String {
        // A whole rate prints without a decimal, so 2f gives "2x". Other rates keep their float
        // text, so 1.25f gives "1.25x".
        val i = s.toInt()
        return (if (s == i.toFloat()) i.toString() else s.toString().trimEnd('0')) + "x"
    }

    fun formatTime(ms: Long): String {
        // Negative input is clamped to zero first. For example, 3_725_000 gives 3725 s, which is
        // h=1, m=2, s=5, so "1:02:05", while 65_000 gives "1:05".
        val total = (if (ms < 0L) 0L else ms) / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0L) String.format("%d:%02d:%02d", h, m, s) else String.format("%d:%02d", m, s)
    }

    fun seek(current: Long, delta: Long, duration: Long): Long {
        val target = current + delta
        // A duration of zero or less means unknown, so only the lower bound applies. For example,
        // 5000 + -10000 with duration 60000 gives 0.
        return if (duration > 0L) target.coerceIn(0L, duration) else target.coerceAtLeast(0L)
    }

    /**
     * Blank fields are dropped before joining, so an item with only a subject shows just that
     * subject, and one with none gives "".
     */
    fun metaLine(item: JSONObject): String =
        listOf("subject", "academic_year", "semester")
            .map { item.str(it) }
            .filter { !it.isBlank() }
            .joinToString(" \u00b7 ")

    /**
     * The match is exact and case-sensitive, unlike visibilityLabel, which lowercases first. An
     * unknown type is returned unchanged.
     */
    fun typeLabel(t: String): String = when (t) {
        "summary" -> "\u0645\u0644\u062e\u0635"
        "book" -> "\u0643\u062a\u0627\u0628"
        "exam" -> "\u0627\u0645\u062a\u062d\u0627\u0646"
        "lecture" -> "\u0645\u062d\u0627\u0636\u0631\u0629"
        "video" -> "\u0641\u064a\u062f\u064a\u0648"
        else -> t
    }

    fun visibilityLabel(v: String): String = when (v.lowercase(Locale.ROOT)) {
        "public" -> "\u0639\u0627\u0645"
        "students" -> "\u0644\u0644\u0637\u0644\u0627\u0628"
        "locked", "premium", "code" -> "\u0645\u0642\u0641\u0648\u0644 \u0628\u0643\u0648\u062f"
        else -> v
    }

    /** Picks a stable color for [subject] from its string hash. */
    fun placeholderColor(subject: String): Color {
        // The loop is the String.hashCode formula. For example, "ab" gives 97*31+98 = 3105, and
        // 3105 % 5 = 0, which is the first color.
        if (subject.isBlank()) return SUBJECT_COLORS[0]
        var h = 0
        for (i in 0 until subject.length) h = h * 31 + subject[i].code
        return SUBJECT_COLORS[abs(h) % SUBJECT_COLORS.size]
    }

    /**
     * The video flag only matters for types not listed here. A content type of "video" also falls
     * to the else branch.
     */
    fun typeIcon(contentType: String, video: Boolean): ImageVector = when (contentType.lowercase(Locale.ROOT)) {
        "summary" -> Icons.Outlined.Summarize
        "book" -> Icons.Outlined.MenuBook
        "exam" -> Icons.Outlined.Assignment
        else -> if (video) Icons.Outlined.PlayCircle else Icons.Outlined.Description
    }

    fun thumbnailUrl(item: JSONObject): String {
        val thumb = item.str("thumbnail")
        // thumbnail wins; thumbnail_url is used only when thumbnail is blank.
        return if (thumb.isBlank()) item.str("thumbnail_url") else thumb
    }

    fun durationMs(item: JSONObject): Long? {
        // A missing key reads as -1, and zero or negative values count as absent. For example,
        // duration_sec 90 gives 90000, and having neither key gives null.
        val ms = item.optLong("duration_ms", -1L)
        if (ms > 0L) return ms
        val sec = item.optLong("duration_sec", -1L)
        if (sec > 0L) return sec * 1000
        return null
    }

    fun description(item: JSONObject): String = item.str("description")

    /**
     * Items by the same lecturer, then items of the same subject that are not
     * already in the lecturer list; each capped at [limit].
     */
    fun related(
        item: JSONObject,
        others: List<JSONObject>,
        limit: Int = 12,
    ): Pair<List<JSONObject>, List<JSONObject>> {
        val id = item.str("id")
        // The item itself is dropped by id, so it never appears in either list.
        val pool = others.filter { it.str("id") != id }
        val lecturer = item.str("lecturer")
        val subject = item.str("subject")
        val byLecturer = if (lecturer.isBlank()) emptyList()
        else pool.filter { it.str("lecturer").equals(lecturer, ignoreCase = true) }.take(limit)
        // Only the lecturer items that survived take(limit) are excluded, so lecturer matches
        // beyond the cap can still show up under the subject list.
        val taken = byLecturer.map { it.str("id") }.toSet()
        val bySubject = if (subject.isBlank()) emptyList()
        else pool.filter { it.str("subject").equals(subject, ignoreCase = true) && !taken.contains(it.str("id")) }.take(limit)
        return byLecturer to bySubject
    }

    fun withDownloadFlag(signedUrl: String, fileName: String): String =
        signedUrl + (if ('?' in signedUrl) "&" else "?") + "download=" + enc(fileName)

    /**
     * Only HTTP 400, 401 and 403 return true. Other codes, such as 404 or 500, return false.
     */
    fun isExpiredUrlCode(code: Int): Boolean = code == 400 || code == 401 || code == 403
}
