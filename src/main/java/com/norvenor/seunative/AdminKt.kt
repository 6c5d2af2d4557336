/*
 * Shows an admin screen that lists user profiles with a search box, reloading the list whenever
 * the search text or a refresh counter changes. The list is null until the first load finishes,
 * which shows a loading view, and any load failure becomes an empty list. Each row reads its
 * profile fields defensively.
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
import kotlinx.coroutines.launch
import org.json.JSONObject

// Returns the current message, a setter for it, and a runner that launches an action and reports `ok` when it succeeds.
@Composable
private fun rpcRunner(): Triple<String, (String) -> Unit, (suspend () -> Unit, String) -> Unit> {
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
            io { getRows("profiles", "select=*$filter") }
        } catch (e: Exception) {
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
                        Text(prof.optString("full_name", "(بدون الاسم)"))
                        Text(prof.optString("username"))
                        // A user counts as blocked whether is_blocked holds the string "true" or
                        // the boolean true.
                        Text(if (prof.optString("is_blocked") == "true" || prof.optBoolean("is_blocked")) "⛔ محظور" else "نشط")
                        Text("الدور: " + prof.optString("role").ifBlank { "—" })
                    }
                }
            }
        }
    }
}
