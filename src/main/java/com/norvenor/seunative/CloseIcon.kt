/*
 * Shows the outlined Close icon, with its accessibility description taken from tr applied to a
 * fixed Arabic label.
 */
package com.norvenor.seunative

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val CloseIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Close, contentDescription = tr("إغلاق"))
}
