package com.norvenor.seunative

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Profile menu: share is always shown, report only on other users' profiles.
internal fun MenuItems(onShare: () -> Unit, isMe: Boolean, onReport: () -> Unit, menu: MutableState<Boolean>): @Composable ColumnScope.() -> Unit = { DropdownMenuItem(text = { Text("\uD83D\uDCE4 مشاركة الملف") }, onClick = remember(onShare) { ShareClick(onShare, menu) }) ; if (!isMe) DropdownMenuItem(text = { Text("\uD83D\uDEA9 إبلاغ") }, onClick = remember(onReport) { ReportClick(onReport, menu) }) }
