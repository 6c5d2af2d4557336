/*
 * Turns search text and LibFilters into a query string for the library list, and holds upload
 * checks and display helpers. Every user value is cleaned, then percent-encoded, before it goes
 * into an ilike pattern.
 */
package com.norvenor.seunative

import java.net.URLEncoder

const val LIB_MAX_BYTES = 50 * 1024 * 1024L
val LIB_TYPES = listOf(
    "lecture" to "محاضرة", "video" to "فيديو", "book" to "كتاب",
    "summary" to "ملخص", "exam" to "امتحان", "other" to "أخرى",
)
val LIB_OK_MIME = listOf(
    "application/pdf",
    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
    "image/png", "image/jpeg", "video/mp4", "video/webm",
)

fun libTypeAr(t: String) = LIB_TYPES.firstOrNull { it.first == t }?.second ?: ""

/**
 * Replaces the characters the filter syntax treats specially with spaces, then collapses
 * whitespace, e.g. " a,(b)* " becomes "a b".
 */
private fun clean(s: String): String =
    s.trim().replace(Regex("[%,()*]"), " ").replace(Regex("\\s+"), " ").trim()

/**
 * Encodes spaces as %20 rather than the plus sign URLEncoder produces.
 */
private fun urlEncode(s: String): String =
    URLEncoder.encode(s, "UTF-8").replace("+", "%20")

fun libraryQuery(q: String, f: LibFilters): String {
    // Results come newest first, with at most 100 rows; the search text may match any of five
    // columns, while each filter adds its own condition.
    val params = StringBuilder("select=*&order=created_at.desc&limit=100")
    val text = clean(q)
    if (text.isNotEmpty()) {
        val pattern = urlEncode(text)
        val fields = listOf("title", "lecturer", "subject", "department", "college")
        params.append("&or=(")
            .append(fields.joinToString(",") { "$it.ilike.*$pattern*" })
            .append(")")
    }
    listOf(
        "college" to f.college, "department" to f.department,
        "academic_year" to f.year, "semester" to f.term,
    ).forEach { (col, value) ->
        val v = clean(value)
        if (v.isNotEmpty()) params.append("&$col=ilike.*${urlEncode(v)}*")
    }
    if (f.type.isNotBlank()) {
        val type = clean(f.type)
        params.append("&subject=ilike.*${urlEncode(type)}*")
    }
    return params.toString()
}

/**
 * Java's \w matches only ASCII word characters here, so Arabic letters also become underscores;
 * "my file(1).pdf" gives "my_file_1_.pdf".
 */
fun libSafeName(name: String): String = name.replace(Regex("[^\\w.]"), "_")

/** Local upload guard: returns an Arabic error message, or null when the file is accepted. */
fun libCheckFile(size: Long, mime: String): String? = when {
    // Size is checked before type, so an oversized file of a disallowed type gets the size
    // message; exactly 50MB passes.
    size > LIB_MAX_BYTES -> "الحد الأقصى للملف 50MB"
    mime !in LIB_OK_MIME ->
        "نوع الملف غير مسموح (PDF أو Word أو PowerPoint أو صورة أو فيديو MP4/WebM حتى 50MB)"
    else -> null
}

/**
 * A "video" type takes precedence over the extension; ".PDF" also matches because the path is
 * lowercased.
 */
fun libKindBadge(type: String, path: String): String =
    if (type == "video") "VID" else if (path.lowercase().endsWith(".pdf")) "PDF" else "FILE"

/**
 * Appends an empty download parameter, using & when a query string already exists.
 */
fun libDownloadUrl(signed: String): String =
    signed + (if (signed.contains("?")) "&" else "?") + "download="
