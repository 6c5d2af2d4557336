/*
 * Renders a support screen that shows either a ticket list with a new-ticket form or one ticket's
 * message thread, depending on whether a ticket is selected. All state lives in remembered Compose
 * variables. Sending, opening and replying are passed to helper functions, which report failures
 * through a callback that writes err, shown by ErrorLine. Opening a ticket passes setters for open
 * and thread, so the thread view appears once the helper calls them.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun SupportScreen() {
    var tickets by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var open by remember { mutableStateOf<JSONObject?>(null) }
    var thread by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // The same body state feeds both the new-ticket field and the reply field, so text typed in
    // one view is still there after switching views.
    var subj by remember { mutableStateOf("") }; var body by remember { mutableStateOf("") }
    var err by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) { loadTickets() }
    // Copying open into a local val lets the else branch treat cur as non-null through a smart
    // cast, which a delegated var does not allow.
    val cur = open
    Column(Modifier.fillMaxSize().padding(8.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (cur == null) {
            SectionCard {
                Text("تذكرة جديدة", fontWeight = FontWeight.Bold)
                Field(subj, { subj = it }, "الموضوع")
                Field(body, { body = it }, "اشرح مشكلتك", singleLine = false)
                // The button is enabled only when both subject and body hold non-blank text.
                PrimaryButton("إرسال", subj.isNotBlank() && body.isNotBlank()) { sendTicket(scope, subj, body, tickets) { err = it } }
            }
            ErrorLine(err)
            for (t in tickets) SectionCard(Modifier.then(Modifier)) { TextButton(onClick = { openTicket(t, scope, { open = it }, { thread = it }) { err = it } }) { ticketLabel(t) } }
            if (tickets.isEmpty()) Empty("لا توجد تذاكر")
        } else {
            // Clearing open returns to the list view, but thread keeps its last value until
            // another ticket is opened.
            TextButton(onClick = { open = null }) { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.AutoMirrored.Default.ArrowForward, null); Text("رجوع") }
            val subject = str(cur, "subject")
            Text(subject, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            for (m in thread) SectionCard {
                // A message is labelled "you" when its sender equals Sb.uid, and "support"
                // otherwise.
                Text(if (str(m, "sender") == Sb.uid) "أنت" else "الدعم", color = Navy, fontWeight = FontWeight.Bold)
                Text(str(m, "body"))
            }
            Field(body, { body = it }, "اكتب ردًا", singleLine = false)
            // The reply is sent in a coroutine launched in the screen's scope, so it is cancelled
            // if the screen leaves composition.
            PrimaryButton("إرسال الرد", body.isNotBlank()) { scope.launch { sendReply(cur, body, thread) { err = it } } }
            ErrorLine(err)
        }
    }
}
