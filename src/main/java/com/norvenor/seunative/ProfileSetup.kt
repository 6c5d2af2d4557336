/*
 * First-time profile setup, shown when a signed-in account has no profiles row yet: full name,
 * username, college, major, phone and age, saved through ProfileSetupSubmit, which hands the
 * stored profile to onDone.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/**
 * The six inputs, the error text and the busy flag live in remembered states that
 * ProfileSetupSubmit reads and writes. The screen only draws these states and copies each
 * keystroke back into them.
 */
@Composable
fun ProfileSetup(onDone: (JSONObject) -> Unit) {
    val fn = remember { mutableStateOf("") }
    val un = remember { mutableStateOf("") }
    val col = remember { mutableStateOf("") }
    val maj = remember { mutableStateOf("") }
    val ph = remember { mutableStateOf("") }
    val age = remember { mutableStateOf("") }
    val err = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // remember has no keys, so the submit action is built once and keeps the onDone of the first
    // composition. Its arguments are positional and in a different order from the fields on screen
    // (username and phone come first), so a new field must go where ProfileSetupSubmit expects it.
    val submit = remember { ProfileSetupSubmit(un, ph, fn, col, maj, age, err, busy, scope, onDone) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp)) {
        BrandLogo(64)
        Spacer(Modifier.height(12.dp))
        Text("أكمل ملفك الشخصي", color = Navy, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Field(fn.value, { fn.value = it }, "الاسم الكامل", tag = "setup_full_name")
        Field(un.value, { un.value = it }, "اسم المستخدم", tag = "setup_username")
        Field(col.value, { col.value = it }, "الكلية", tag = "setup_college")
        Field(maj.value, { maj.value = it }, "التخصص", tag = "setup_major")
        Field(ph.value, { ph.value = it }, "رقم الموبايل", tag = "setup_phone", keyboard = KeyboardOptions(keyboardType = KeyboardType.Phone))
        // Age is the one field that goes through AgeDigitsAction instead of a plain assignment. It
        // also has no test tag, so tests cannot find it by tag.
        Field(age.value, AgeDigitsAction(age), "العمر", keyboard = KeyboardOptions(keyboardType = KeyboardType.Number))
        ErrorLine(err.value)
        Spacer(Modifier.height(8.dp))
        // Both the label and enabled follow busy, so while the submit runs the button shows the
        // saving text and is disabled.
        PrimaryButton(if (busy.value) "جارٍ الحفظ…" else "حفظ", enabled = !busy.value, onClick = submit)
    }
}
