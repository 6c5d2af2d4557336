/*
 * The post card that HomePostItemContent draws for one post, and the actions it hands the card:
 * like (LikeAction), save (SaveAction) and the author's profile (OpenAuthorAction). Like and save
 * toggle the user's row through Sb, as the feed does, and the shared state follows only when the
 * server took the change.
 */
package com.norvenor.seunative

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** One post: the author line with its badges and time, the text, an image or a video that opens reels, and the actions. */
@Composable
fun PostCard(
    authorName: String, authorAvatar: String, timeLabel: String, body: String,
    imageUrl: String?, videoUrl: String?, liked: Boolean, likesCount: Int, commentsCount: Int,
    isOwner: Boolean, isVerified: Boolean, isPremium: Boolean, saved: Boolean,
    onLike: () -> Unit = {}, onOpen: () -> Unit = {}, onShare: () -> Unit = {}, onSave: () -> Unit = {},
    reposted: Boolean, onRepost: () -> Unit = {}, isOwnPost: Boolean, pinned: Boolean,
    onPinToggle: () -> Unit = {}, onReport: () -> Unit = {}, onWatchReels: () -> Unit = {}, onAuthorTap: () -> Unit = {},
) {
    var menu by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(12.dp, 6.dp).clip(RoundedCornerShape(18.dp)).background(Color.White).padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f).clickable(onClick = onAuthorTap), verticalAlignment = Alignment.CenterVertically) {
                Avatar(authorAvatar, authorName, size = 40)
                Spacer(Modifier.width(10.dp))
                Column {
                    val badges = (if (isOwner) " 👑" else "") + (if (isVerified) " ✔" else "") + (if (isPremium) " ⭐" else "")
                    Text(authorName + badges, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text(timeLabel, fontSize = 11.sp, color = Color(0xFF9AA1AE))
                }
            }
            if (pinned) Text("📌", fontSize = 13.sp)
            Box {
                IconButton(onClick = { menu = true }) { Icon(Icons.Outlined.MoreVert, tr("المزيد")) }
                // Your own post can be pinned or unpinned; someone else's can be reported.
                DropdownMenu(menu, { menu = false }) {
                    if (isOwnPost) DropdownMenuItem(text = { Text(if (pinned) "إلغاء التثبيت" else "تثبيت") }, onClick = { menu = false; onPinToggle() })
                    else DropdownMenuItem(text = { Text("إبلاغ") }, onClick = { menu = false; onReport() })
                }
            }
        }
        if (body.isNotBlank()) Text(body, fontSize = 15.sp, modifier = Modifier.padding(top = 8.dp).clickable(onClick = onOpen))
        imageUrl?.let { AsyncImage(it, null, Modifier.fillMaxWidth().heightIn(max = 320.dp).padding(top = 8.dp).clip(RoundedCornerShape(12.dp)).clickable(onClick = onOpen)) }
        if (videoUrl != null) Box(Modifier.fillMaxWidth().padding(top = 8.dp).height(160.dp).clip(RoundedCornerShape(12.dp))
                .background(Navy).clickable(onClick = onWatchReels), contentAlignment = Alignment.Center) {
            Text("▶ مشاهدة في ريلز", color = Color.White)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onLike) { Text((if (liked) "❤️ " else "🤍 ") + likesCount) }
            TextButton(onClick = onOpen) { Text("💬 $commentsCount") }
            TextButton(onClick = onRepost) { Text("🔁", color = if (reposted) Color(0xFF1F8F4D) else Color(0xFF1F2430)) }
            TextButton(onClick = onSave) { Text(if (saved) "🔖 محفوظ" else "🔖 حفظ") }
            TextButton(onClick = onShare) { Text("مشاركة") }
        }
    }
}

/** Likes the post, or unlikes it when [liked]; the count moves by one. */
class LikeAction(
    private val liked: Boolean, private val pid: String, private val scope: CoroutineScope,
    private val mine: MutableState<Set<String>>, private val likes: MutableState<Map<String, Int>>,
    uid: String, private val err: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            if (Sb.reactToPost(pid, "like")) {
                likes.value = likes.value + (pid to (likes.value[pid] ?: 0) + if (liked) -1 else 1)
                mine.value = if (liked) mine.value - pid else mine.value + pid
            } else err.value = tr("تعذر التنفيذ")
        }
    }
}

/** Saves the post, or unsaves it when [saved]. */
class SaveAction(
    private val saved: Boolean, private val pid: String, private val scope: CoroutineScope,
    private val savedState: MutableState<Set<String>>, uid: String, private val err: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            if (Sb.savePost(pid, "")) savedState.value = if (saved) savedState.value - pid else savedState.value + pid
            else err.value = tr("تعذر التنفيذ")
        }
    }
}

/** Opens the profile of the post's author. */
class OpenAuthorAction(private val onOpenAuthor: (JSONObject) -> Unit, private val p: JSONObject) : () -> Unit {
    override fun invoke() { onOpenAuthor(p) }
}
