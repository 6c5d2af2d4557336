/*
 * Supplies the small pencil icon for editing the group name, tinted with the given gray.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// زر التعديل الصغير.
fun gcEditIcon(gray: Color): @Composable () -> Unit = GroupInfoEditIcon@{
    // The function itself is not composable; it returns a composable lambda that a caller can pass
    // as content. At 18dp, it is larger than the description icon.
    Icon(Icons.Outlined.Edit, contentDescription = tr("تعديل"), modifier = Modifier.size(18.dp),
        tint = gray)
}
