/*
 * Draws a scrollable settings screen that switches between a main list and one detail panel,
 * according to the nullable `section` state. When `section` is null it shows a profile card,
 * grouped rows and a logout card. Otherwise it shows the matching panel for verification, about,
 * language or password change. Results of the coroutine calls launched from these panels land in
 * the shared `msg` text below the content. A bottom sheet, driven by `langSheet`, edits a draft
 * language and applies it only when confirmed.
 */
package com.norvenor.seunative

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Composable entry point. Every callback is supplied by the caller, and the optional ones default
 * to no-ops, so a caller can omit navigation targets it does not support.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    me: JSONObject, onLogout: () -> Unit,
    openPlans: () -> Unit, openSupport: () -> Unit,
    onBack: () -> Unit = {}, onBell: () -> Unit = {}, onGear: () -> Unit = {}, bellBadge: Int = 0,
    onPersonalInfo: () -> Unit = {},
) {
    // Holds the password typed in the security panel. It lives in `remember`, so it survives
    // switching between panels but is lost when the screen leaves composition.
    var pw by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // One status line shared by all panels. It is set from the result of `requestPremium`,
    // `requestVerification` or `changePassword`, and is never cleared here, so the last message
    // stays visible after moving to another panel.
    var msg by remember { mutableStateOf("") }
    // A null value means the main list is shown. Any non-null key selects one detail panel in the
    // `when` below.
    var section by remember { mutableStateOf<String?>(null) }
    var langSheet by remember { mutableStateOf(false) }
    // `skipPartiallyExpanded = true` opens the language sheet straight to full height, with no
    // half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Draft selection for the sheet, kept apart from `AppLang.current` so that dismissing the
    // sheet does not change the app language.
    var langDraft by remember { mutableStateOf(AppLang.current) }
    val scope = rememberCoroutineScope()
    val langCtx = LocalContext.current
    // Remembered so the `SharedPreferences` lookup runs once rather than on every recomposition.
    val prefs = remember { langCtx.getSharedPreferences("settings", Context.MODE_PRIVATE) }
    // The notification switch defaults to on when the "notif" key has never been written.
    var notifOn by remember { mutableStateOf(prefs.getBoolean("notif", true)) }
    val email = Sb.email ?: ""
    // Read into a `val` so the null check and the `when` below use one stable value for this
    // composition pass.
    val current = section

    Column(Modifier.fillMaxSize().background(SettingsBg).verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        // ── header ──
        SettingsHeader(tr("الإعدادات"), bellBadge, {
            // Back first returns from a detail panel to the main list, and only calls `onBack`
            // when already on the main list.
            if (section != null) section = null else onBack()
        }, onBell, onGear)

        // ── Profile card (only on main view) ──
        if (current == null) {
            Spacer(Modifier.height(4.dp))
            SettingsProfileCard(str(me, "full_name"), email, str(me, "avatar_url"), { onPersonalInfo() })

            // ── الحساب ──
            SettingsSectionLabel(tr("الحساب").uppercase())
            SettingsCard {
                SettingsRow(Icons.Outlined.Person, SqBlue, tr("المعلومات الشخصية"), onClick = { onPersonalInfo() })
                SettingsRow(Icons.Outlined.Lock, sqGreen, tr("الأمان وتسجيل الدخول"), onClick = { section = "security" })
                SettingsRow(Icons.Outlined.VerifiedUser, sqGold, tr("التوثيق وبريميوم"), showDivider = true, onClick = { section = "verify" })
            }

            // ── التفضيلات ──
            SettingsSectionLabel(tr("التفضيلات").uppercase())
            SettingsCard {
                // The row shows the native name of the current language, falling back to "English"
                // when `AppLang.nativeNames` has no entry for it.
                SettingsRow(Icons.Outlined.Language, null, tr("اللغة"), AppLang.nativeNames[AppLang.current] ?: "English", onClick = {
                    langDraft = AppLang.current
                    langSheet = true
                })
                // Updates the UI state at once and persists the value with `apply()`, which writes
                // asynchronously.
                SettingsRow(Icons.Outlined.Notifications, null, tr("الإشعارات"), checked = notifOn, onCheckedChange = { notifOn = it; prefs.edit().putBoolean("notif", it).apply() }, showDivider = true)
            }

            // ── المساعدة والمعلومات ──
            SettingsSectionLabel(tr("المساعدة والمعلومات").uppercase())
            SettingsCard {
                SettingsRow(Icons.Outlined.HelpOutline, null, tr("مركز المساعدة"), onClick = { openSupport() })
                SettingsRow(Icons.Outlined.Info, null, tr("حول"), "${tr("الإصدار")} 2.3.18-native", showDivider = true, onClick = { section = "about" })
            }

            Spacer(Modifier.height(16.dp))

            // ── تسجيل الخروج ──
            SettingsLogoutCard(onLogout)
        } else {
            when (current) {
                "verify" -> SectionCard {
                    Text("طلب Premium أو التوثيق", fontWeight = FontWeight.Bold)
                    Text("الموافقة من المالك فقط بعد التأكد من الدفع.", fontSize = 12.sp)
                    Field(note, { note = it }, "ملاحظة (اختياري)")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Each request runs in the composition's scope. If the screen leaves
                        // composition the coroutine is cancelled and `msg` is not updated.
                        OutlinedButton(onClick = { scope.launch { msg = requestPremium(note) } }) { Text("Premium") }
                        OutlinedButton(onClick = { scope.launch { msg = requestVerification(note) } }) { Text("التوثيق") }
                    }
                    OutlinedButton(onClick = openPlans) { Text("الاشتراكات") }
                }
                "about" -> SectionCard {
                    Text("الحساب: $email", fontSize = 13.sp, style = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr))
                    Text("الإصدار 2.3.18-native", fontSize = 12.sp)
                }
                "language" -> SectionCard { LanguageSection() }
                "security" -> SectionCard {
                    Text("كلمة المرور", fontWeight = FontWeight.Bold)
                    Field(pw, { pw = it }, "كلمة مرور جديدة (8 أحرف)", isPassword = true)
                    // Enabled only when the field holds a non-blank value. Any other checks on the
                    // password are left to `changePassword`.
                    Button(onClick = {
                        scope.launch { msg = changePassword(pw) }
                    }, enabled = pw.isNotBlank(), colors = ButtonDefaults.buttonColors(containerColor = Red)) {
                        Text("حفظ")
                    }
                }
            }
        }

        // The status text appears under both the main list and the detail panels, because it sits
        // outside the `section` branch.
        if (msg.isNotBlank()) Text(msg, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = Navy)

        Spacer(Modifier.height(14.dp))
        // Centred credit line in a muted grey, shown under every view of the screen.
        Text(tr("تم تصميم التطبيق بواسطة Jordan Lee"), modifier = Modifier.fillMaxWidth(), color = Color(0xFF8A9098), fontSize = 12.sp, textAlign = TextAlign.Center)
    }

    // The sheet is drawn outside the scrolling `Column`, so it overlays the whole screen instead
    // of scrolling with it.
    if (langSheet) {
        ModalBottomSheet(
            onDismissRequest = { langSheet = false },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp),
            containerColor = Color.White,
            tonalElevation = 0.dp,
            dragHandle = { BottomSheetDefaults.DragHandle() },
        ) {
            LanguageSheet(
                langDraft,
                { langDraft = it },
                {
                    // The draft is committed through `AppLang.set` only on confirm. Dismissing the
                    // sheet only clears `langSheet`.
                    AppLang.set(langCtx, langDraft)
                    langSheet = false
                },
            )
        }
    }
}
