package com.norvenor.seunative

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable fun CommentInputRow(t: String, onT: (String) -> Unit, onSend: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f).heightIn(min=46.dp).clip(RoundedCornerShape(24.dp)).background(Color(0xFFF1F3F8)).padding(horizontal = 16.dp, vertical = 10.dp), contentAlignment = Alignment.CenterStart) {
            if (t.isEmpty()) Text("اكتب تعليقًا", color = Color(0xFF9AA1AE), fontSize = 14.5.sp)
            BasicTextField(t, onT, Modifier.fillMaxWidth(), textStyle = TextStyle(color = Color(0xFF1C2333), fontSize = 14.5.sp), maxLines = 4)
        }
        Spacer(Modifier.width(8.dp))
        val canSend = t.isNotBlank()
        Box(Modifier.size(46.dp).clip(CircleShape).background(if (canSend) chatGrad else Brush.linearGradient(listOf(Color(0xFFE5E8F0), Color(0xFFE5E8F0)))).clickable(enabled = canSend, onClick = { onSend() }), contentAlignment = Alignment.Center) {
            Icon(Icons.AutoMirrored.Filled.Send, "إرسال", Modifier.size(22.dp), tint = Color.White)
        }
    }
}
