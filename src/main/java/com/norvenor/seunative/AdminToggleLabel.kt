/*
 * Shows one label when role equals "admin" exactly, and the other for any role.
 */
package com.norvenor.seunative

import androidx.compose.runtime.Composable

@Composable
fun AdminToggleLabel(m: GroupMember) {
    Text(if (m.role == "admin") "إزالة الإشراف" else "ترقية")
}
