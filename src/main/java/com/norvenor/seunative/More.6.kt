/*
 * Wraps plain reads and writes of Compose MutableState holders, loads support tickets and a
 * ticket's message thread into such holders, and renders text with double-asterisk bold markers as
 * an AnnotatedString. The loaders are suspend functions that write either the fetched list or an
 * error message into state objects the caller owns.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import org.json.JSONObject

private fun supportTickets(s: MutableState<List<JSONObject>>) = s.value
private fun supportTicket(s: MutableState<JSONObject?>) = s.value
private fun supportThread(s: MutableState<List<JSONObject>>) = s.value
private fun supportText(s: MutableState<String>) = s.value
private fun supportDraft(s: MutableState<String>) = s.value
private fun supportError(s: MutableState<String?>) = s.value
private fun setSupportError(s: MutableState<String?>, value: String?) { s.value = value }

/**
 * Fetches the ticket list inside io and stores it; any exception instead sets a fixed error
 * message and leaves the previous list in place. Success never clears an earlier error.
 */
private suspend fun supportLoadTickets(ticketsState: MutableState<List<JSONObject>>, errorState: MutableState<String?>) {
    try {
        val ts = io { fetchSupportTickets() }
        setSupportTickets(ticketsState, ts)
    } catch (e: Exception) {
        setSupportError(errorState, "تعذر التحميل")
    }
}
/**
 * Requests every column of support_messages rows whose ticket_id equals id, sorted by created_at
 * ascending so the thread reads oldest first; failures are handled as in supportLoadTickets.
 */
private suspend fun supportLoadThread(messagesState: MutableState<List<JSONObject>>, errorState: MutableState<String?>, id: String) {
    try {
        val ms = io { Sb.get("support_messages", "select=*&ticket_id=eq.$id&order=created_at.asc") }
        setSupportThread(messagesState, ms)
    } catch (e: Exception) {
        setSupportError(errorState, "تعذر التحميل")
    }
}

// Markdown-lite bold parser: **x** ⇒ bold span. Keeps the rest of the text
// untouched, and strips leading "• " list bullets.
fun mdBold(src: String): AnnotatedString = buildAnnotatedString {
    val cleaned = src.lines().joinToString("\n") { line ->
        line.replace(Regex("^\\s*•\\s+"), "")
    }
    // Splitting on the marker puts text that sits inside a marker pair at odd indices: "a **b** c"
    // gives ["a ", "b", " c"].
    val parts = cleaned.split("**")
    for ((i, p) in parts.withIndex()) {
        // An odd index is bold only if another part follows it. With an unpaired marker, "x **y"
        // gives ["x ", "y"]: the marker is dropped and "y" stays regular.
        if (i % 2 == 1 && i < parts.size - 1 || (i % 2 == 1 && parts.size % 2 == 1)) {
            pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
            append(p)
            pop()
        } else {
            append(p)
        }
    }
}

/**
 * Each setter replaces the whole value, so Compose recomposes whatever reads that state; lists are
 * swapped, not mutated.
 */
private fun setPlansList80(s: MutableState<List<JSONObject>>, v: List<JSONObject>) { s.value = v }
private fun setPlansImage110(s: MutableState<androidx.compose.ui.graphics.ImageBitmap?>,
                             v: androidx.compose.ui.graphics.ImageBitmap?) { s.value = v }
private fun profileScreenSetObject20(s: MutableState<JSONObject>, v: JSONObject) { s.value = v }
private fun profileScreenSetList38(s: MutableState<List<String>>, v: List<String>) { s.value = v }
private fun settingsScreenSetText54(s: MutableState<String>, v: String) { s.value = v }
private fun settingsScreenSetText57(s: MutableState<String>, v: String) { s.value = v }
private fun settingsScreenSetText60(s: MutableState<String>, v: String) { s.value = v }
private fun settingsScreenSetText63(s: MutableState<String>, v: String) { s.value = v }
private fun profileScreenSetText5(s: MutableState<String>, v: String) { s.value = v }
private fun profileScreenSetText8(s: MutableState<String>, v: String) { s.value = v }
private fun profileScreenSetText11(s: MutableState<String>, v: String) { s.value = v }
private fun profileScreenSetText14(s: MutableState<String>, v: String) { s.value = v }
private fun profileScreenSetText17(s: MutableState<String>, v: String) { s.value = v }
private fun setPlansText83(s: MutableState<String>, v: String) { s.value = v }
private fun setPlansText92(s: MutableState<String>, v: String) { s.value = v }
private fun setPlansText95(s: MutableState<String>, v: String) { s.value = v }
private fun settingsScreenSetText69(s: MutableState<String>, v: String) { s.value = v }
private fun setSupportTickets(s: MutableState<List<JSONObject>>, v: List<JSONObject>) { s.value = v }
private fun setSupportTicket(s: MutableState<JSONObject?>, v: JSONObject?) { s.value = v }
private fun setSupportThread(s: MutableState<List<JSONObject>>, v: List<JSONObject>) { s.value = v }
private fun setSupportText(s: MutableState<String>, v: String) { s.value = v }
private fun setSupportDraft(s: MutableState<String>, v: String) { s.value = v }
