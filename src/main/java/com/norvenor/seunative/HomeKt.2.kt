/*
 * Draws one comment as a clickable row: an avatar on the left and a tinted rounded bubble on the
 * right. Author fields are read from an optional JSON object, and every lookup falls back when the
 * object or a field is absent. The whole row shares the single onClick handler.
 */
package com.norvenor.seunative

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

// A single comment row: avatar, author name with a premium or verified badge,
// time ago and the comment body in a rounded bubble.
@Composable
fun CommentRow(
    obj: JSONObject?,
    body: String,
    createdAt: String,
    onClick: () -> Unit = {},
) {
    Row(
        Modifier
            .padding(vertical = 7.dp)
            .clickable { onClick() }
    ) {
        // The elvis fallback covers both a null obj and a null name, so Avatar always gets a
        // non-null name.
        Avatar(obj?.str("avatar_url"), obj?.str("full_name") ?: "", size = 38)
        Spacer(Modifier.width(10.dp))
        val shape = RoundedCornerShape(14.dp)
        // weight(1f) lets the bubble fill whatever width is left after the 38dp avatar and 10dp
        // spacer.
        Column(
            Modifier
                .weight(1f)
                .clip(shape)
                .background(Color(0xFFF3F5F9))
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(obj?.str("full_name") ?: "طالب",
                    fontSize = 13.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                // Premium is tested first, so a user flagged both premium and verified gets only
                // the gold badge. A null obj compares null to true and shows no badge.
                if (obj?.optBoolean("is_premium") == true) {
                    Spacer(Modifier.width(5.dp)); SealBadge(Gold, size = 15)
                } else if (obj?.optBoolean("is_verified") == true) {
                    Spacer(Modifier.width(5.dp)); SealBadge(Color(0xFFC4143A), size = 15)
                }
                // This flexible spacer pushes the time text to the trailing edge of the header
                // row.
                Spacer(Modifier.weight(1f))
                Text(tr(timeAgo(createdAt)), color = Color(0xFF9AA1AE), fontSize = 11.5.sp)
            }
            Spacer(Modifier.height(2.dp))
            Text(body, color = Color(0xFF1C2333), fontSize = 14.5.sp)
        }
    }
}
