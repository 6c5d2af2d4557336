/*
 * Builds two admin screens in Compose: a finance screen with a documents tab and an
 * installment-balances tab, and a reports screen for open tickets. Both keep their lists in
 * remembered state that starts as null, which shows a loading indicator. A LaunchedEffect fills
 * that state, and its key decides when to fetch again: the selected tab index in one screen, an
 * integer tick in the other. Actions go through the run function from rpcRunner together with a
 * success message, and ErrorLine and OkLine show the outcome above the content. Rows are read from
 * JSONObject with opt getters, so missing fields fall back to empty text or zero.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * Finance part of the admin workspace: financial documents and installment
 * balances, one tab each, with payment recording on documents that still
 * have an outstanding amount. Each tab loads its list when it becomes active.
 */
@Composable
fun AdminFinance() {
    // Selected tab index, 0 for documents and 1 for balances. It drives both the TabRow selection
    // and the key of the load effect.
    val tab = remember { mutableIntStateOf(0) }
    // Null means not yet loaded and renders Loading, while an empty list renders the empty message
    // instead.
    val documents = remember { mutableStateOf<List<JSONObject>?>(null) }
    val balances = remember { mutableStateOf<List<JSONObject>?>(null) }
    val (err, ok, run) = rpcRunner()
    // Keyed on the tab, so every switch fetches that tab's list again. A failed fetch is handed to
    // setAdminRows as an empty list rather than escaping the effect.
    LaunchedEffect(tab.intValue) {
        if (tab.intValue == 0) {
            setAdminRows(documents, runCatching { io { loadDocuments() } }.getOrDefault(emptyList()))
        } else {
            setAdminRows(balances, runCatching { io { loadStudentBalances() } }.getOrDefault(emptyList()))
        }
    }
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        ErrorLine(err); OkLine(ok)
        TabRow(selectedTabIndex = tab.intValue) {
            Tab(tab.intValue == 0, { tab.intValue = 0 }) {
                Text("المستندات المالية", modifier = Modifier.padding(10.dp))
            }
            Tab(tab.intValue == 1, { tab.intValue = 1 }) {
                Text("حسابات الأقساط", modifier = Modifier.padding(10.dp))
            }
        }
        if (tab.intValue == 0) {
            val rows = documents.value
            if (rows == null) Loading()
            else if (rows.isEmpty()) Empty("لا توجد مستندات مالية")
            else LazyColumn {
                items(rows.size) { idx ->
                    val doc = rows[idx]
                    // Whether this row's payment form is open. The collect button toggles it.
                    var form by remember { mutableStateOf(false) }
                    ListItem(
                        headlineContent = { Text(doc.optString("student_name", "")) },
                        supportingContent = {
                            Text(
                                "${doc.optString("doc_no", "")} · ${doc.optString("service_name", "")} · ${doc.optString("status", "")}"
                            )
                        },
                        trailingContent = {
                            if (doc.optDouble("outstanding", 0.0) > 0.0) {
                                // The button appears only when outstanding is above zero. A
                                // missing field reads as 0.0, so that document gets no button.
                                TextButton(onClick = { form = !form }) { Text("تحصيل") }
                            }
                        }
                    )
                    if (form) {
                        // These fields are remembered inside the if, so closing the form drops
                        // them. Reopening starts again from an empty amount, method "cash" and an
                        // empty note.
                        var amount by remember { mutableStateOf("") }
                        var method by remember { mutableStateOf("cash") }
                        var note by remember { mutableStateOf("") }
                        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                            OutlinedTextField(amount, {
                                amount = it
                            }, label = { Text("المبلغ") }, modifier = Modifier.fillMaxWidth())
                            OutlinedTextField(method, {
                                method = it
                            }, label = { Text("الطريقة") }, modifier = Modifier.fillMaxWidth())
                            OutlinedTextField(note, {
                                note = it
                            }, label = { Text("ملاحظة") }, modifier = Modifier.fillMaxWidth())
                            TextButton(onClick = {
                                run({
                                    // The amount goes over as the raw typed string, and the
                                    // document id defaults to empty text when absent.
                                    MoneyCaps.recordInstallmentPayment(
                                        doc.optString("id", ""),
                                        amount, method, note
                                    )
                                    // Runs only if the payment call returns without throwing, so
                                    // after a failure the form stays open with its input.
                                    form = false
                                }, "تم تسجيل التحصيل")
                            }) { Text("تسجيل") }
                        }
                    }
                    HorizontalDivider()
                }
            }
        } else {
            val rows = balances.value
            if (rows == null) Loading()
            else if (rows.isEmpty()) Empty("لا توجد حسابات أقساط نشطة")
            else LazyColumn {
                items(rows.size) { idx ->
                    val row = rows[idx]
                    // The remaining amount is formatted straight from the Double, so an
                    // outstanding of 150 shows as 150.0.
                    ListItem(
                        headlineContent = { Text(row.optString("student_name", "")) },
                        supportingContent = {
                            Text(
                                "${row.optString("doc_no", "")} · ${row.optString("service_name", "")}"
                            )
                        },
                        trailingContent = { Text("متبقي ${row.optDouble("outstanding", 0.0)}") }
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}

// Open reports, reloaded whenever the tick changes.
private val loadOpenRows by lazy { GenericTool.adminTool("load_open_rows") }

/**
 * Lists open reports as cards, each with one text field. Its content is sent either as a reply
 * body or as the closing resolution for that report's id.
 */
@Composable
fun AdminReports() {
    val rows = remember { mutableStateOf<List<JSONObject>?>(null) }
    // Incremented after every reply or close, and because it keys the effect, each change reloads
    // the list.
    val tick = remember { mutableIntStateOf(0) }
    val (err, _, run) = rpcRunner()
    LaunchedEffect(tick.intValue) {
        // rows is not reset to null before a reload, so the current cards stay visible until the
        // new list arrives. An exception yields an empty list and the empty message.
        rows.value = try { io { loadOpenRows() } } catch (e: Exception) { emptyList() }
    }
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        ErrorLine(err)
        val list = rows.value
        if (list == null) Loading()
        else if (list.isEmpty()) Empty("لا بلاغات مفتوحة")
        else LazyColumn {
            items(list.size) { idx ->
                val row = list[idx]
                // Per-card draft text, shared by the reply and the close button.
                val text = remember { mutableStateOf("") }
                Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(row.optString("title", ""))
                        // The id falls back to 0 when absent, and the same fallback is sent as
                        // p_ticket_id by both actions below.
                        Text(row.optString("student_name", "") + " - "
                            + statusLabel(row.optString("status", "")) + " - #" + row.optInt("id", 0))
                        Text(row.optString("body", ""))
                        OutlinedTextField(text.value, { text.value = it },
                            label = { Text("رد المركز أو تحليل البلاغ") },
                            modifier = Modifier.fillMaxWidth())
                        Row {
                            Button({
                                run({
                                    // runCatching absorbs any exception from the call, so the tick
                                    // always advances afterwards and the block given to run
                                    // completes normally.
                                    runCatching {
                                        ApiRpc.fn("sp_adm_reply_ticket", JSONObject()
                                            .put("p_ticket_id", row.optInt("id", 0))
                                            .put("p_body", text.value))
                                    }
                                    tick.intValue += 1
                                }, "تم إرسال الرد")
                            }) { Text("رد") }
                            Spacer(Modifier.size(8.dp))
                            TextButton({
                                run({
                                    runCatching {
                                        // Follows the reply pattern, but sends the draft as
                                        // p_resolution to the closing procedure.
                                        ApiRpc.fn("sp_adm_close_ticket", JSONObject()
                                            .put("p_ticket_id", row.optInt("id", 0))
                                            .put("p_resolution", text.value))
                                    }
                                    tick.intValue += 1
                                }, "تم إغلاق البلاغ")
                            }) { Text("إغلاق") }
                        }
                    }
                }
            }
        }
    }
}
