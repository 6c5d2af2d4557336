/*
 * Shows an admin screen that lists user profiles with a search box, reloading the list whenever
 * the search text or a refresh counter changes. The list is null until the first load finishes,
 * which shows a loading view, and any load failure (not a cancelled load) becomes an empty list.
 * Each row reads its profile fields defensively.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Returns the current message, a setter for it, and a runner that launches an action and reports `ok` when it succeeds.
@Composable
internal fun rpcRunner(): Triple<String, (String) -> Unit, (suspend () -> Unit, String) -> Unit> {
    var msg by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Actions run in the composition's scope, so they are cancelled when the screen leaves
    // composition; a failure replaces the message with the exception text, or with an empty string
    // if there is none.
    val run: (suspend () -> Unit, String) -> Unit = { f, ok ->
        scope.launch {
            try {
                f()
                msg = ok
            } catch (e: Exception) {
                msg = e.message ?: ""
            }
        }
    }
    // The setter is remembered so it keeps the same identity across recompositions.
    return Triple(msg, remember<(String) -> Unit> { { msg = it } }, run)
}

@Composable
fun AdminUsers(me: JSONObject, p: AdminPerm) {
    var rows by remember { mutableStateOf<List<JSONObject>?>(null) }
    var tick by remember { mutableIntStateOf(0) }
    var q by remember { mutableStateOf("") }
    val (msg, _, run) = rpcRunner()
    // Reload the user list whenever the search text changes or a change is signalled via tick.
    LaunchedEffect(tick, q) {
        // A changed key cancels any load still running, so only the latest query's result is
        // stored.
        rows = try {
            // For q = "ali" this adds "&or=(username.ilike.*ali*,full_name.ilike.*ali*)", a
            // case-insensitive match on either column; a blank q loads every profile.
            val filter = if (q.isBlank()) "" else "&or=(username.ilike.*" + enc(q) + "*,full_name.ilike.*" + enc(q) + "*)"
            io { Sb.get("profiles", "select=*$filter") }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            emptyList()
        }
    }
    Column(Modifier.padding(horizontal = 12.dp)) {
        Field(q, { q = it }, "بحث بالاسم أو المستخدم")
        ErrorLine(msg)
        // The local copy lets the null check smart-cast, which the delegated property does not
        // allow.
        val r = rows
        if (r == null) {
            Loading()
        } else {
            LazyColumn {
                items(r) { u ->
                    val prof = u.optJSONObject("profiles") ?: u
                    Column(Modifier.padding(4.dp).fillMaxWidth()) {
                        Text(if (prof.isNull("full_name")) "(بدون الاسم)" else prof.optString("full_name"))
                        Text(str(prof, "username"))
                        // A user counts as blocked whether is_blocked holds the string "true" or
                        // the boolean true.
                        Text(if (prof.optString("is_blocked") == "true" || prof.optBoolean("is_blocked")) "⛔ محظور" else "نشط")
                        Text("الدور: " + str(prof, "role").ifBlank { "—" })
                    }
                }
            }
        }
    }
}

/*
 * Wraps each admin-screen Compose state holder in a one-line getter or setter, so callers read or
 * replace a flag, text, counter, list, permission or mode without touching value or intValue
 * directly. Reads made during composition register the caller as a reader of that holder. Each
 * setter's assignment is what lets Compose see the new value and redraw those readers. The holders
 * are passed in by callers, so these functions keep no state of their own and need no call order.
 * Only the internal ones can be reached from outside this file.
 */
// Small helpers that read and write the Compose state holders used by the admin screens,
// such as flags, text, counters and lists.
private fun readKillFlag(s: MutableState<Boolean?>) = s.value
internal fun readKillText(s: MutableState<String>) = s.value
private fun readKillActive(s: MutableState<Boolean>) = s.value
/**
 * Counters use MutableIntState and intValue, which read the primitive Int without boxing it.
 */
internal fun readKillCount(s: MutableIntState) = s.intValue
/**
 * Returns the list reference currently held. Its JSONObject entries are mutable, and changing one
 * in place does not assign the state, so Compose is not told of that change.
 */
private fun readUsersList(s: MutableState<List<JSONObject>>) = s.value
internal fun readUsersIndex(s: MutableIntState) = s.intValue
private fun readUsersText(s: MutableState<String>) = s.value
private fun readUsersScreenList(s: MutableState<List<JSONObject>>) = s.value
private fun readUsersScreenPending(s: MutableState<List<PendingUi>>) = s.value
internal fun readUsersScreenIndexA(s: MutableIntState) = s.intValue
private fun readUsersScreenTextA(s: MutableState<String>) = s.value
private fun readUsersScreenIndexB(s: MutableIntState) = s.intValue
private fun readUsersScreenTextB(s: MutableState<String>) = s.value
internal fun readBanText(s: MutableState<String>) = s.value
private fun readVerifyList(s: MutableState<List<JSONObject>>) = s.value
internal fun readVerifyIndex(s: MutableIntState) = s.intValue
private fun readReportsList(s: MutableState<List<JSONObject>>) = s.value
internal fun readReportsTick(s: MutableIntState) = s.intValue
private fun readOwnerFlag(s: MutableState<Boolean?>) = s.value
internal fun readOwnerTick(s: MutableIntState) = s.intValue
private fun readOwnerText(s: MutableState<String>) = s.value
/**
 * Passing null stores null, not false, and readers of the flag then see the third state.
 */
private fun writeKillFlag(s: MutableState<Boolean?>, v: Boolean?) { s.value = v }
private fun writeKillText(s: MutableState<String>, v: String) { s.value = v }
internal fun writeKillActive(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun writeKillCount(s: MutableIntState, v: Int) { s.intValue = v }
/**
 * Replaces the whole list, and in these helpers this assignment is the only way a list change
 * reaches Compose readers.
 */
private fun writeUsersList(s: MutableState<List<JSONObject>>, v: List<JSONObject>) { s.value = v }
internal fun writeUsersIndex(s: MutableIntState, v: Int) { s.intValue = v }
private fun writeUsersText(s: MutableState<String>, v: String) { s.value = v }
private fun writeUsersScreenList(s: MutableState<List<JSONObject>>, v: List<JSONObject>) { s.value = v }
private fun writeUsersScreenPending(s: MutableState<List<PendingUi>>, v: List<PendingUi>) { s.value = v }
internal fun writeUsersScreenIndexA(s: MutableIntState, v: Int) { s.intValue = v }
private fun writeUsersScreenTextA(s: MutableState<String>, v: String) { s.value = v }
private fun writeUsersScreenIndexB(s: MutableIntState, v: Int) { s.intValue = v }
internal fun writeUsersScreenTextB(s: MutableState<String>, v: String) { s.value = v }
internal fun writeBanText(s: MutableState<String>, v: String) { s.value = v }
private fun writeVerifyList(s: MutableState<List<JSONObject>>, v: List<JSONObject>) { s.value = v }
internal fun writeVerifyIndex(s: MutableIntState, v: Int) { s.intValue = v }
private fun writeReportsList(s: MutableState<List<JSONObject>>, v: List<JSONObject>) { s.value = v }
internal fun writeReportsTick(s: MutableIntState, v: Int) { s.intValue = v }
private fun writeOwnerFlag(s: MutableState<Boolean?>, v: Boolean?) { s.value = v }
internal fun writeOwnerTick(s: MutableIntState, v: Int) { s.intValue = v }
private fun writeOwnerText(s: MutableState<String>, v: String) { s.value = v }
/**
 * The permission holder is nullable, and null comes back unchanged, so callers decide what an
 * absent permission means.
 */
private fun readScreenPerm(s: MutableState<AdminPerm?>) = s.value
private fun readScreenFirstText(s: MutableState<String>) = s.value
private fun readScreenSecondText(s: MutableState<String>) = s.value
private fun readPendingList(s: MutableState<List<PendingUi>>) = s.value
private fun readScreenThirdText(s: MutableState<String>) = s.value
private fun readScreenFourthText(s: MutableState<String>) = s.value
private fun readScreenIndex(s: MutableIntState) = s.intValue
private fun writeScreenPerm(s: MutableState<AdminPerm?>, v: AdminPerm?) { s.value = v }
private fun writeScreenFirstText(s: MutableState<String>, v: String) { s.value = v }
private fun writeScreenSecondText(s: MutableState<String>, v: String) { s.value = v }
private fun writePendingList(s: MutableState<List<PendingUi>>, v: List<PendingUi>) { s.value = v }
private fun writeScreenThirdText(s: MutableState<String>, v: String) { s.value = v }
private fun writeScreenFourthText(s: MutableState<String>, v: String) { s.value = v }
/**
 * Stores any Int as given, including negatives or values past a list's end, because no range check
 * is done here. Callers that index a list with it must bound it.
 */
private fun writeScreenIndex(s: MutableIntState, v: Int) { s.intValue = v }
internal fun readNotifyIndex(s: MutableIntState) = s.intValue
internal fun readNotifyFirstText(s: MutableState<String>) = s.value
internal fun readNotifySecondText(s: MutableState<String>) = s.value
/**
 * The mode is a plain Int with no meaning given to its values in this file, so callers define and
 * check them.
 */
internal fun readRpcMode(s: MutableIntState) = s.intValue
internal fun readRpcText(s: MutableState<String>) = s.value
internal fun writeNotifyIndex(s: MutableIntState, v: Int) { s.intValue = v }
internal fun writeNotifyFirstText(s: MutableState<String>, v: String) { s.value = v }
internal fun writeNotifySecondText(s: MutableState<String>, v: String) { s.value = v }
internal fun writeRpcMode(s: MutableIntState, v: Int) { s.intValue = v }
/**
 * Like every setter here, it only assigns, with no trimming, validation or comparison with the old
 * value, so whatever text is passed becomes the state as is.
 */
internal fun writeRpcText(s: MutableState<String>, v: String) { s.value = v }
