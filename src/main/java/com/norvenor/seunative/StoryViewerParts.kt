package com.norvenor.seunative

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// Fullscreen story viewer. Tapping the media advances; canReply=false hides
// the heart and the reply composer. onComments and onReport, when given, add
// their icons to the header.
@Composable
fun StoryViewer(
    mediaKey: String,
    mediaType: String,
    count: Int,
    index: Int,
    name: String,
    avatar: String,
    verified: Boolean,
    premium: Boolean = false,
    timeLabel: String,
    mine: Boolean,
    reply: String,
    onReply: (String) -> Unit,
    replyBusy: Boolean,
    canReply: Boolean = true,
    onAdvance: () -> Unit,
    onClose: () -> Unit,
    onSendReply: () -> Unit,
    onHeart: () -> Unit,
    onPlay: () -> Unit,
    onComments: (() -> Unit)? = null,
    onReport: (() -> Unit)? = null,
) {
    // The column stacks progress bars, header, media, optional composer and footer; only the media
    // box has weight, so it takes whatever height the fixed rows leave.
    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Segmented progress bars (segments up to the current one are solid).
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // One bar per story, with segments up to index solid and the rest dim; with count 4
            // and index 1, bars 0 and 1 are solid and 2 and 3 are dim, while count 0 draws no bars
            // and an index at or past count makes every bar solid.
            for (i in 0 until count) {
                // Equal weights split the row width evenly after the 4.dp gaps, so bars shrink as
                // count grows.
                Box(Modifier.weight(1f).height(3.dp).clip(RoundedCornerShape(2.dp))
                    .background(if (i <= index) Color.White else Color.White.copy(alpha = 0.35f)))
            }
        }
        // Header: avatar + name + seal + time, close X at the edge.
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Avatar(url = avatar, name = name, size = 38)
            Spacer(Modifier.width(10.dp))
            // Giving this inner row weight 1f lets the name, seal and time take the free width and
            // pushes the close icon to the far edge.
            Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start) {
                Text(name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                // Premium wins over verified, so when both flags are true only the gold seal
                // shows; the spacer before the seal appears only when a seal is drawn.
                if (premium) { Spacer(Modifier.width(5.dp)); SealBadge(Gold, size = 18) }
                else if (verified) { Spacer(Modifier.width(5.dp)); SealBadge(SealRed, size = 18) }
                Spacer(Modifier.width(8.dp))
                Text(timeLabel, color = Color.White.copy(alpha = 0.55f), fontSize = 13.sp, maxLines = 1)
            }
            // The close icon sits in the header, outside the tappable media box, so closing never
            // also advances.
            if (onComments != null) { Icon(Icons.Outlined.ChatBubbleOutline, "التعليقات", Modifier.size(24.dp).clickable { onComments() }, tint = Color.White); Spacer(Modifier.width(12.dp)) }
            if (onReport != null) { Icon(Icons.Outlined.Flag, "إبلاغ", Modifier.size(24.dp).clickable { onReport() }, tint = Color.White); Spacer(Modifier.width(12.dp)) }
            Icon(Icons.Outlined.Close, "إغلاق", Modifier.size(26.dp).clickable { onClose() }, tint = Color.White)
        }
        // Media fills the remaining space; tapping it advances. Fixture keys
        // render preloaded bitmaps.
        Box(Modifier.weight(1f).fillMaxWidth().padding(vertical = 8.dp).clickable { onAdvance() }.testTag("story_media"),
            contentAlignment = Alignment.Center) {
            // A key found in the fixture map draws its preloaded bitmap; any miss falls through to
            // AsyncImage, which receives mediaKey itself as the model to load.
            val fixtureImage = LocalFixtureImages.current[mediaKey]
            if (fixtureImage != null) {
                Image(fixtureImage, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                AsyncImage(model = mediaKey, contentDescription = null,
                    modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            // Only the exact string "video" adds the play overlay; any other mediaType shows just
            // the image.
            if (mediaType == "video") {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The icon has its own clickable nested inside the advancing box, so a tap on
                    // the icon calls onPlay and is consumed there, while taps elsewhere on the
                    // media still advance.
                    Icon(Icons.Outlined.PlayCircle, "تشغيل", Modifier.size(64.dp).clickable { onPlay() }, tint = Color.White)
                    Text("اضغط للتشغيل", color = Color.White, fontSize = 13.sp)
                }
            }
        }
        // Heart and reply composer, hidden on own stories or when replies are off.
        if (!mine && canReply) {
            Row(Modifier.fillMaxWidth().padding(start = 14.dp, top = 2.dp, end = 14.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The heart and the send button both ignore taps while replyBusy is true, but the
                // text field stays editable.
                Icon(Icons.Outlined.FavoriteBorder, "إعجاب", Modifier.size(27.dp).clickable(enabled = !replyBusy) { onHeart() }, tint = Color.White)
                Spacer(Modifier.width(12.dp))
                // The field is controlled: it shows reply and reports edits through onReply, so
                // the caller must pass the updated text back in or typed characters will not
                // appear.
                TextField(
                    value = reply, onValueChange = onReply, singleLine = true,
                    placeholder = { Text("رد على القصة", color = Color.White.copy(alpha = 0.7f)) },
                    modifier = Modifier.weight(1f).border(1.dp, Color(0xFF3A3A40), RoundedCornerShape(26.dp)).testTag("story_reply"),
                    shape = RoundedCornerShape(26.dp), colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                        focusedContainerColor = Color(0xFF16161A), unfocusedContainerColor = Color(0xFF16161A),
                        cursorColor = Color.White,
                        focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
                    ))
                Spacer(Modifier.width(12.dp))
                // While busy, the send circle shows a spinner in place of the arrow and its click
                // is disabled, which blocks double sends until the caller clears replyBusy.
                Box(Modifier.size(46.dp).clip(CircleShape).background(Red)
                    .clickable(enabled = !replyBusy) { onSendReply() }, contentAlignment = Alignment.Center) {
                    if (replyBusy) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    else Icon(Icons.AutoMirrored.Filled.Send, "إرسال الرد", Modifier.size(21.dp), tint = Color.White)
                }
            }
        }
        // The footer line is always drawn, whether or not the composer is shown, and its text goes
        // through tr before display.
        Text(tr("تم تصميم التطبيق بواسطة Alex Carter"), Modifier.fillMaxWidth().padding(bottom = 6.dp),
            color = Color(0xFF6E6E76), fontSize = 11.sp, textAlign = TextAlign.Center)
    }
}
