/*
 * Keeps the owner tools screen in step with the server's maintenance flag. A LaunchedEffect keyed
 * on refreshKey reads the flag, and each maintenance RPC increments refreshKey so the flag is read
 * again. Turning maintenance on goes through the confirm state and dialog, while turning it off
 * calls the RPC at once.
 */
package com.norvenor.seunative

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import org.json.JSONObject

/**
 * Owner-only tools screen. It has a maintenance switch, whose state is read when the
 * screen opens and again after each change. Turning maintenance on asks for confirmation
 * first. Backup and restore only show a note that they are done from the server panel.
 */
@Composable
fun AdminOwnerTools(
    bellBadge: Int, onBack: () -> Unit, onBell: () -> Unit, onGear: () -> Unit,
) {
    // Null covers both "not read yet" and "last read failed", so nothing is assumed before the
    // first fetch completes.
    var maintenanceOn by remember { mutableStateOf<Boolean?>(null) }
    var confirm by remember { mutableStateOf(false) }
    // Used only as the effect key: changing it cancels any read still running and starts a new
    // one.
    var refreshKey by remember { mutableIntStateOf(0) }
    var note by remember { mutableStateOf("") }

    // The middle element of the triple is ignored; saveMsg takes priority over the local note on
    // screen.
    val (saveMsg, _, runRpc) = rpcRunner()

    LaunchedEffect(refreshKey) {
        // If the read fails, the flag stays unknown (null).
        maintenanceOn = try {
            val rows: List<JSONObject> = io { fetchMaintenance() }
            // Only the first row counts: an empty list gives null, and a row without the key gives
            // false.
            rows.firstOrNull()?.optBoolean("maintenance", false)
        } catch (_: Exception) {
            null
        }
    }

    val maintenanceChecked = maintenanceOn != true

    OwnerToolsScreen(
        maintenanceOn = maintenanceChecked,
        badge = bellBadge,
        saveMsg = saveMsg.ifBlank { note },
        onBack = onBack,
        onBell = onBell,
        onGear = onGear,
        onMaintenanceOn = { confirm = true },
        onMaintenanceOff = {
            runRpc({
                setMaintenanceMode(false)
                // Runs after setMaintenanceMode inside the same block, so if that call throws, no
                // reread is triggered.
                refreshKey++
            }, "تم تشغيل التطبيق")
        },
        onBackup = { note = tr("النسخ الاحتياطي يتم من لوحة الخادم وغير متاح من التطبيق حاليًا.") },
        onRestore = { note = tr("الاستعادة تتم من لوحة الخادم وغير متاحة من التطبيق حاليًا.") },
    )

    // confirm is cleared before runRpc, so the dialog closes without waiting for the call.
    if (confirm) {
        AlertDialog(
            onDismissRequest = { confirm = false },
            confirmButton = {
                TextButton(onClick = {
                    confirm = false
                    runRpc({
                        setMaintenanceMode(true)
                        refreshKey++
                    }, "تم إيقاف التطبيق")
                }) { SText("تأكيد", tag = "AdminOwnerToolsS36") }
            },
            dismissButton = { TextButton(onClick = { confirm = false }) { SText("إلغاء", tag = "AdminOwnerToolsS37") } },
            title = { SText("تفعيل وضع الصيانة؟", tag = "AdminOwnerToolsS38") },
        )
    }
}
