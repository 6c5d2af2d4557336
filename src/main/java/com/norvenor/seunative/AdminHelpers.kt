/*
 * Small pieces the admin screens call that exist nowhere else, written from their calls: the plain
 * buttons, captions, toggle, dropdown and link of AdminExtra's screens, the owner tools' tagged
 * text, and what the foreign screens kept in Admin.kt call (AdminVerify's licence documents,
 * AdminFinance's installments, AdminReports' tickets) in the plainest form: their server functions
 * go through Sb.rpc under the names the callers give.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import org.json.JSONObject

// ---- AdminExtra's controls ----

/** Buttons side by side, wrapping to a new line (a full-width button takes a line of its own). */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BtnRow(content: @Composable RowScope.() -> Unit) =
    FlowRow(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) { content() }

@Composable
fun BtnSm(label: String, selected: Boolean, onClick: () -> Unit) {
    if (selected) Button(onClick) { Text(label, fontSize = 12.sp) } else OutlinedButton(onClick) { Text(label, fontSize = 12.sp) }
}

@Composable
fun DangerBtn(label: String, onClick: () -> Unit) =
    Button(onClick, colors = ButtonDefaults.buttonColors(containerColor = Red)) { Text(label, color = Color.White) }

@Composable
fun CaptionText(text: String) = Text(text, fontSize = 13.sp)

/** A switch tagged with its key (one permission flag on a staff card). */
@Composable
fun Toggle(key: String, checked: Boolean, onChange: (Boolean) -> Unit) =
    Switch(checked, onChange, Modifier.testTag(key))

@Composable
fun OpenLink(label: String, url: String) {
    val uri = LocalUriHandler.current
    TextButton({ uri.openUri(url) }) { Text(label) }
}

/** A labelled dropdown of (value, text) options; shows the chosen option's text. */
@Composable
fun PlainDropdown(label: String, options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton({ open = true }, Modifier.fillMaxWidth().testTag("dropdown")) {
            Text(options.firstOrNull { it.first == selected }?.second ?: label)
        }
        DropdownMenu(open, { open = false }) {
            options.forEach { (v, t) -> DropdownMenuItem({ Text(t) }, { onSelect(v); open = false }) }
        }
    }
}

// ---- owner tools ----

@Composable
fun TaggedText(text: String, tag: String) = Text(text, Modifier.testTag(tag))

// ---- foreign screens (licence documents, installments, tickets) ----

val BF = TextStyle(fontSize = 13.sp)
val LF = TextStyle(fontSize = 12.sp)

object MoneyCaps {
    fun recordInstallmentPayment(id: String, amount: String, method: String, note: String): String =
        Sb.rpc("record_installment_payment", JSONObject().put("id", id).put("amount", amount).put("method", method).put("note", note))
}

object GenericTool {
    fun adminTool(name: String): () -> List<JSONObject> = { Sb.rpcRows(name) }
}

object ApiRpc {
    fun fn(name: String, args: JSONObject): String = Sb.rpc(name, args)
}

fun loadDocuments(): List<JSONObject> = Sb.rpcRows("load_documents")

fun loadStudentBalances(): List<JSONObject> = Sb.rpcRows("load_student_balances")

fun setAdminRows(s: MutableState<List<JSONObject>?>, rows: List<JSONObject>) { s.value = rows }

fun statusLabel(status: String): String = status

/** AdminFinance passes rpcRunner's message setter here, not a message, so there is nothing to show. */
@Composable
fun OkLine(setMsg: (String) -> Unit) { }

@Composable
fun AdminListCard(content: @Composable ColumnScope.() -> Unit) = SectionCard(content = content)

@Composable
fun AdminIdImg(url: String, label: String, caption: String, modifier: Modifier) {
    Column {
        Text(label, fontSize = 12.sp)
        AsyncImage(model = url, contentDescription = label, modifier = modifier)
        Text(caption, fontSize = 12.sp)
    }
}

@Composable
fun BtnGreen(label: String, onClick: () -> Unit) =
    Button(onClick, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = ApproveGreen)) { Text(label, color = Color.White) }

@Composable
fun BtnRed(label: String, onClick: () -> Unit) =
    Button(onClick, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Red)) { Text(label, color = Color.White) }
