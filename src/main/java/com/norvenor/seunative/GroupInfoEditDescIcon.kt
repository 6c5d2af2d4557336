/*
 * Supplies the edit icon shown beside the group description, tinted with the given gray.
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

// أيقونة تحرير الوصف الصغيرة.
fun gcEditDescIcon(gray: Color): @Composable () -> Unit = GroupInfoEditDescIcon@{
    // Like gcEditIcon, this returns a composable lambda, but it uses the group-description label
    // instead of the edit label and is 2dp smaller.
    Icon(Icons.Outlined.Edit, contentDescription = tr("وصف المجموعة"), modifier = Modifier.size(16.dp),
        tint = gray)
}
