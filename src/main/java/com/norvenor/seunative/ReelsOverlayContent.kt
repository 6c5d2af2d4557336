/*
 * Draws the vertical action rail at the bottom-right of a reel: the author avatar with a plus
 * badge, then like, comments, share, save and a "more" menu. Every control only forwards to a
 * callback passed to the constructor, so all data changes happen in the caller. Counts go through
 * fmtCount; share and save counts are left out when zero, while likes and comments always show.
 * The liked and saved flags only recolor their icons. Also here: RailBtn, one rail control, and
 * fmtCount.
 */
package com.norvenor.seunative

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The author and comments callbacks receive string ids, while like, share and save receive the
 * whole ReelItem.
 */
internal class ReelsOverlayContent(
    private val reel: ReelItem,
    private val bottomInset: Dp,
    private val onOpenAuthor: (String) -> Unit,
    private val onLike: (ReelItem) -> Unit,
    private val onOpenComments: (String) -> Unit,
    private val onShare: (ReelItem) -> Unit,
    private val onSave: (ReelItem) -> Unit,
) {

    /**
     * Defined as a BoxScope extension so the caller invokes it inside its own Box, which is what
     * makes Modifier.align available. The rail sits 72dp plus bottomInset above the bottom; an
     * inset of 24dp, for example, lifts it to 96dp.
     */
    @Composable
    operator fun BoxScope.invoke() {
        // ─── الجانب الأيمن ────────────────────────────────────
        Column(
            modifier = Modifier.align(Alignment.BottomEnd).padding(end = 8.dp, bottom = 72.dp + bottomInset),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // صورة المؤلف + علامة +
            Box(
                modifier = Modifier.padding(bottom = 15.dp).size(53.dp).clickable { onOpenAuthor(reel.authorId) },
            ) {
                // The 49dp white circle with 1.5dp padding on each side leaves 49 − 3 = 46dp
                // inside, matching the Avatar size of 46, so a white ring shows around the
                // picture.
                Box(
                    modifier = Modifier.align(Alignment.TopCenter).size(49.dp).clip(CircleShape).background(Color.White).padding(1.5.dp),
                ) { Avatar(reel.authorAvatar, reel.authorName, 46) }
                // The outer Box is 53dp tall and the avatar takes its top 49dp, so this 19dp badge
                // overlaps the avatar's lower edge by 15dp. The badge has no click handler of its
                // own, so a tap on it opens the author.
                Box(
                    modifier = Modifier.align(Alignment.BottomCenter).size(19.dp).clip(CircleShape).background(Red),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Outlined.Add, null, Modifier.size(13.dp), tint = Color.White) }
            }

            // إعجاب
            RailBtn(ReelsIcons.heartFilled, fmtCount(reel.likes), "إعجاب", if (reel.liked) Color(0xFFFF4D5E) else Color.White) { onLike(reel) }
            // تعليقات
            RailBtn(ReelsIcons.commentFilled, fmtCount(reel.comments), "التعليقات", Color.White) { onOpenComments(reel.id) }
            // مشاركة
            RailBtn(ReelsIcons.send, if (reel.shares > 0) fmtCount(reel.shares) else null, "مشاركة", Color.White, 38) { onShare(reel) }
            // حفظ
            RailBtn(ReelsIcons.bookmarkFilled, if (reel.saves > 0) fmtCount(reel.saves) else null, "حفظ", if (reel.saved) Orange else Color.White) { onSave(reel) }

            // المزيد + قائمة
            val clipboard = LocalClipboardManager.current
            // The menu's open flag is remembered only while this composable stays in composition.
            // If the overlay is recreated, the menu starts closed.
            var moreMenu by remember { mutableStateOf(false) }
            // Placing the button and the menu in one Box anchors the DropdownMenu to the "more"
            // button.
            Box {
                RailBtn(ReelsIcons.more, null, "المزيد", Color.White) { moreMenu = true }
                DropdownMenu(expanded = moreMenu, onDismissRequest = { moreMenu = false }) {
                    // This is the menu's only item. It copies the reel's videoUrl as plain text
                    // and then closes the menu.
                    DropdownMenuItem(
                        text = { Text("نسخ الرابط") },
                        leadingIcon = { Icon(Icons.Outlined.Link, null, tint = Color.White) },
                        onClick = {
                            clipboard.setText(AnnotatedString(reel.videoUrl))
                            moreMenu = false
                        },
                    )
                }
            }
        }
    }
}

/** One rail control: the icon (labelled for accessibility) in [tint] at [size] dp, its count below when given. */
@Composable
private fun RailBtn(icon: ImageVector, count: String?, label: String, tint: Color, size: Int = 34, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick).padding(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, label, Modifier.size(size.dp), tint = tint)
        if (count != null) Text(count, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/** A count as the rail shows it: 950, 1.2K, 3.4M. */
internal fun fmtCount(n: Int): String = when {
    n >= 1_000_000 -> String.format(java.util.Locale.ENGLISH, "%.1fM", n / 1_000_000f).replace(".0M", "M")
    n >= 1_000 -> String.format(java.util.Locale.ENGLISH, "%.1fK", n / 1_000f).replace(".0K", "K")
    else -> n.toString()
}
