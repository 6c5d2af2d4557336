/*
 * Renders the header block of a profile page inside a lazy grid item. From top to bottom it shows
 * a cover banner with back and overflow controls, a circular avatar, the name with a badge,
 * identity lines, follower stats, follow and message actions, a story strip, and the row of
 * post-category tabs. All data arrives as parameters, and the callbacks are invoked directly. The
 * only state touched is the three holders passed in: menu drives the overflow dropdown, storyIndex
 * is handed to every story item, and tab is read and written by the tab row so the caller knows
 * which post list to show below.
 */
package com.norvenor.seunative

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import org.json.JSONObject

/**
 * Must be called from a lazy grid item block because it extends LazyGridItemScope, though the body
 * never uses the receiver. isMe switches to own-profile mode: the saved tab appears, while the
 * follow row, the mutual line and the menu items are hidden.
 */
@Composable
fun LazyGridItemScope.UserProfileContentItem(
    verified: Boolean, premium: Boolean,
    username: String, college: String, major: String, bio: String,
    mutual: Int, isMe: Boolean, notice: String, stories: List<JSONObject>,
    avatar: String, coverUrl: String,
    onBack: () -> Unit,
    menu: MutableState<Boolean>,
    onShare: () -> Unit, onReport: () -> Unit,
    name: String, followers: Int, following: Int, followBusy: Boolean,
    isFollowing: Boolean, onFollow: () -> Unit, onMessage: () -> Unit,
    storyIndex: MutableState<Int>,
    photoPosts: List<JSONObject>, videoPosts: List<JSONObject>,
    repostPosts: List<JSONObject>, savedPosts: List<JSONObject>,
    tab: MutableIntState,
) {
        Column(
            Modifier.fillMaxWidth().background(Color.White).padding(bottom = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The outer box is 158dp, 40dp taller than the 118dp banner, so the avatar aligned to
            // its bottom centre hangs below the banner into the white area.
            Box(
                Modifier.fillMaxWidth().height(158.dp)
            ) {
                // Header gradient with the cover image on top of it
                Box(
                    Modifier.fillMaxWidth().height(118.dp).background(
                        Brush.linearGradient(
                            listOf(
                                Color(0xFF111B3A),
                                Color(0xFF317BE8),
                                Orange
                            )
                        )
                    )
                ) {
                    // Looked up by the avatar key, not by coverUrl, and used only when coverUrl is
                    // not a web address. It is null when the fixture map has no entry, and then
                    // only the gradient shows.
                    val cover = LocalFixtureImages.current[avatar]
                    // Any coverUrl starting with "http", https included, is loaded remotely with
                    // Coil and cropped to fill the banner. The fixture image is then ignored.
                    if (coverUrl.startsWith("http")) {
                        AsyncImage(
                            coverUrl,
                            null,
                            Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        if (cover != null) {
                            // The fallback image is drawn at 55% opacity so the header gradient
                            // shows through it.
                            Image(
                                cover,
                                null,
                                Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                                alpha = .55f
                            )
                        }
                    }
                    // A dark translucent overlay drawn last in the banner box, above either image,
                    // so the back and menu glyphs stay readable over bright covers.
                    Box(
                        Modifier.fillMaxSize().background(
                            Brush.verticalGradient(
                                listOf(
                                    Color(0x22000000),
                                    Color(0x44000000)
                                )
                            )
                        )
                    )
                }
                // Placed after the banner inside the same box, so the back and menu controls are
                // drawn on top of it.
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = onBack) { Text("←") }
                    Spacer(Modifier.weight(1f))
                    Box {
                        // Tapping only sets the shared flag. The dropdown reads menu.value and
                        // dismissal resets it, so the caller's state owns whether the menu is
                        // visible.
                        IconButton(onClick = { menu.value = true }) { Text("⋮") }
                        DropdownMenu(menu.value, onDismissRequest = { menu.value = false }) {
                            // Share and report are offered only on another user's profile; on
                            // one's own profile the menu opens with no items.
                            if (!isMe) {
                                DropdownMenuItem({ Text("مشاركة") }, onClick = onShare)
                                DropdownMenuItem({ Text("إبلاغ") }, onClick = onReport)
                            }
                        }
                    }
                }
                // A white background clipped to a circle with 3dp of padding forms a white ring
                // around the avatar.
                Box(
                    Modifier.align(Alignment.BottomCenter).clip(CircleShape)
                        .background(Color.White).padding(3.dp)
                ) {
                    Avatar(
                        avatar,
                        name,
                        92
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Falls back to a translated default label when name is empty or only whitespace.
                Text(
                    name.ifBlank { tr("طالب") },
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = Color(0xFF111827)
                )
                // premium takes precedence over verified, so a user who is both gets only the gold
                // seal and no tick.
                if (premium) {
                    Spacer(Modifier.width(6.dp))
                    SealBadge(Gold, size = 22)
                } else if (verified) {
                    Spacer(Modifier.width(6.dp))
                    SealBadge(SealRed, size = 20)
                }
            }
            // Uses the same precedence: the verification caption appears only for verified
            // accounts without premium.
            if (verified && !premium) {
                Text(
                    tr("حساب موثق من إدارة SEU"),
                    color = SealRed,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 3.dp)
                )
            }
            if (username.isNotBlank()) {
                Text(
                    "@$username",
                    color = Color(0xFF8A93A6),
                    fontSize = 13.5.sp,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
            // College - Major
            val tag = listOf(college, major)
                .filter { it.isNotBlank() }.joinToString(" - ")
            // Only non-blank parts are joined. For example, college "A" with an empty major gives
            // "A", both present give "A - B", and both blank give "", which hides the line.
            if (tag.isNotBlank()) {
                Text(tag, color = Color(0xFF4A5468), fontSize = 13.5.sp, modifier = Modifier.padding(top = 4.dp))
            }
            if (bio.isNotBlank()) {
                Text(
                    bio,
                    color = Color(0xFF1F2430),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(start = 28.dp, top = 6.dp, end = 28.dp)
                )
            }
            // Hidden on one's own profile and whenever mutual is zero or negative. With mutual 3,
            // the text is the first translated label, then " 3 ", then the second label.
            if (mutual > 0 && !isMe) {
                Text(
                    tr("يتابعه") + " " + mutual + " " + tr("ممن تتابعهم"),
                    color = Color(0xFF8A93A6),
                    fontSize = 12.5.sp,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            Spacer(Modifier.height(12.dp))
            // Stats
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 24.dp)
                    .clip(RoundedCornerShape(14.dp)).background(Color(0xFFF3F5F9))
                    .padding(vertical = 10.dp)
            ) {
                // Each stat cell has equal weight, so the two split the padded grey strip in half.
                ProfileStatCell(followers, tr("متابع"), Modifier.weight(1f))
                ProfileStatCell(following, tr("يتابع"), Modifier.weight(1f))
            }

            // Follow / Message
            if (!isMe) {
                Spacer(Modifier.height(12.dp))
                Row(
                    Modifier.padding(horizontal = 24.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Both buttons are disabled while followBusy, so a request in flight blocks
                    // repeated follow taps and messaging. When isFollowing is true, the colours
                    // flip from a red fill with white text to a light fill with navy text.
                    Button(
                        onFollow,
                        enabled = !followBusy,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            if (isFollowing) Color(0xFFEDF0F6) else Red,
                            if (isFollowing) Navy else Color.White
                        ),
                        modifier = Modifier.weight(1f).height(44.dp)
                    ) { Text(if (isFollowing) "متابع" else "متابعة") }
                    OutlinedButton(
                        onMessage,
                        enabled = !followBusy,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Navy),
                        modifier = Modifier.weight(1f).height(44.dp)
                    ) { Text("رسالة") }
                }
            }

            // Shown under the actions only when notice is non-blank; otherwise nothing takes its
            // place.
            if (notice.isNotBlank()) {
                Text(
                    notice,
                    color = Navy,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }

            // Stories
            if (stories.isNotEmpty()) {
                Spacer(Modifier.height(14.dp))
                // Every story item receives the same storyIndex holder, so a change made by any
                // item is visible to the caller and to the other items.
                LazyRow(
                    Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Items are addressed by position only; index maps straight into the stories
                    // list.
                    StoriesRowContent(stories, storyIndex)(this)
                }
            }

            Spacer(Modifier.height(12.dp))
            // Read once per composition. Each tab compares its fixed index against this value to
            // mark itself selected, and a click writes that index back, which recomposes the
            // header.
            val t = tab.intValue
            Row(Modifier.fillMaxWidth()) {
                // Each label appends the size of the matching list. For example, 5 photo posts
                // give the translated label followed by " 5".
                ProfileTab(
                    tr("منشورات") + " " + photoPosts.size,
                    t == 0,
                    Modifier.weight(1f)
                ) { tab.intValue = 0 }
                ProfileTab(tr("ريلز") + " " + videoPosts.size, t == 1, Modifier.weight(1f)) {
                    tab.intValue = 1
                }
                ProfileTab(
                    tr("إعادة النشر") + " " + repostPosts.size,
                    t == 2,
                    Modifier.weight(1f)
                ) { tab.intValue = 2 }
                // The fourth tab, index 3, exists only on one's own profile. The row is otherwise
                // split equally three ways, or four ways when this tab appears.
                if (isMe)
                    ProfileTab(
                        tr("محفوظ") + " " + savedPosts.size,
                        t == 3,
                        Modifier.weight(1f)
                    ) { tab.intValue = 3 }
            }
        }
    }
