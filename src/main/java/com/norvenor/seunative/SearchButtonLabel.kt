/*
 * Row content holding one fixed Arabic text label, used without tr.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val SearchButtonLabel: @Composable RowScope.() -> Unit = {
    Text("بحث")
}
