/*
 * Builds a bold 15sp row label whose text, passed through tr, depends on isFollowing; the followed
 * text also gets a trailing check mark.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal fun FollowLabel(isFollowing: Boolean): @Composable RowScope.() -> Unit = { Text(if (isFollowing) "${tr("أتابعه")} ✓" else tr("متابعة"), fontSize = 15.sp, fontWeight = FontWeight.Bold) }
