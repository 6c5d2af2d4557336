/*
 * Row content that places an Add icon, a 6 dp gap and a bold text label in sequence along the row.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The icon has a null content description, so accessibility services read only the text beside it,
 * and unlike most labels here that text is a literal not passed through tr.
 */
internal val NewGroupButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.Add, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    Text("مجموعة جديدة", fontWeight = FontWeight.Bold)
}
