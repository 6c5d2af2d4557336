/*
 * Builds the pieces of a profile screen in Jetpack Compose: a header with a cover image, a top
 * menu and an avatar that sits over the cover's edge, then a name row with a seal, a stats card,
 * an edit button or a caller-supplied edit section, an info card and a three-cell image strip.
 * ProfileContent stacks these parts in one column and passes its callbacks and upload flags down
 * to them. None of the parts holds state, so every change arrives as new arguments from the
 * caller. Two gradient wave bands and a crown shape are drawn directly on a Canvas from fixed
 * fractions of its size.
 */
package com.norvenor.seunative

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// Wave band edges, as percentages of the canvas height, left to right.
private val profNavyRed = listOf(70f, 58f, 48f, 40f, 33f, 28f, 23f, 19f, 15f, 12f, 11f)
/**
 * This band starts near the bottom (91% at the left edge) and rises to 41%. Both lists have 11
 * points, so both bands share the same x positions.
 */
private val profRedGold = listOf(91f, 90f, 88f, 86f, 84f, 80f, 74f, 66f, 57f, 47f, 41f)

/**
 * Fills the canvas with two stacked gradient bands. The red-gold band is drawn second, so it
 * covers the lower part of the navy-red band, and the navy-red band stays visible only above the
 * red-gold band's edge.
 */
@Composable
fun ProfileWaves(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // Filled band whose top edge follows the given height percentages.
        fun band(heights: List<Float>) = Path().apply {
            // With 11 heights the points are spaced w/10 apart, so index 10 lands exactly at w.
            // For example, w = 400 gives step 40, and the last point falls at 10 × 40 = 400.
            val step = w / (heights.size - 1)
            // y grows downward, so a larger percentage sits lower. For example, h = 200 and p = 70
            // put the point 140 px from the top. Index 0 is also visited again by the loop below,
            // which draws a zero-length segment.
            moveTo(0f, h * heights[0] / 100f)
            heights.forEachIndexed { i, p -> lineTo(i * step, h * p / 100f) }
            // Dropping to the bottom-right corner and then the bottom-left corner closes the
            // shape, so each band is filled all the way down to the canvas bottom.
            lineTo(w, h)
            lineTo(0f, h)
            close()
        }
        drawPath(band(profNavyRed), Brush.horizontalGradient(listOf(Navy, Red)))
        drawPath(band(profRedGold), Brush.horizontalGradient(listOf(Red, Gold)))
    }
}

/**
 * Draws a filled three-peaked crown in the given colour. The canvas is a size-by-size dp square,
 * and every vertex is a fraction of its width and height: the base sits at 84% of the height, the
 * outer tips at 28%, the middle tip at 12%, and the two valleys at 52%.
 */
@Composable
fun CrownBadge(size: Int = 24, color: Color = Gold, modifier: Modifier = Modifier) {
    Canvas(modifier.size(size.dp)) {
        // this.size is needed here because the Int parameter named size shadows the DrawScope's
        // pixel size inside the lambda.
        val w = this.size.width
        val h = this.size.height
        // Three-peaked crown outline.
        val path = Path().apply {
            moveTo(w * 0.1f, h * 0.84f)
            lineTo(w * 0.05f, h * 0.28f)
            lineTo(w * 0.3f, h * 0.52f)
            lineTo(w * 0.5f, h * 0.12f)
            lineTo(w * 0.7f, h * 0.52f)
            lineTo(w * 0.95f, h * 0.28f)
            lineTo(w * 0.9f, h * 0.84f)
            close()
        }
        drawPath(path, color)
    }
}

/**
 * Shows a white bell icon inside a 38dp clickable box. A red count badge is added at the top-end
 * corner only when badge is positive, so a count of zero or below shows just the bell.
 */
@Composable
private fun ProfileTopBell(badge: Int, onClick: () -> Unit) {
    Box(
        Modifier.size(38.dp).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            ThinIcons.bell,
            contentDescription = "notifications",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
        if (badge > 0) {
            // Solid badge with the count.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 2.dp, end = 1.dp)
                    .size(15.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFC02640)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    if (badge > 9) "9+" else "$badge",
                    color = Color.White,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Lays out a 256dp-tall box holding a 56dp top bar and a 150dp cover, so the cover ends at 206dp.
 * The change-cover pill is placed with top padding 206 − 46 = 160dp, which puts it inside the
 * cover's lower 46dp. The avatar is aligned to the bottom of the 256dp box, so it sits across the
 * cover's lower edge.
 */
@Composable
fun ProfileHeader(
    avatarUrl: String?,
    name: String,
    bellBadge: Int,
    onBack: () -> Unit,
    onBell: () -> Unit,
    onGear: () -> Unit,
    onAvatar: () -> Unit,
    uploading: Boolean = false,
    coverUrl: String? = null,
    onCover: () -> Unit = {},
    coverUploading: Boolean = false
) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(256.dp)
    ) {
        // Header bar + cover.
        Column(Modifier.fillMaxWidth()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(Color(0xFFF2F4F8))
            ) {
                Text(
                    tr("ملفي"),
                    modifier = Modifier.align(Alignment.Center),
                    color = Navy,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                // "More" menu with the bell badge, notifications and settings.
                Box(Modifier.align(Alignment.CenterEnd).padding(end = 8.dp)) {
                    MoreMenu(bellBadge, onBell, onGear)
                }
            }
            Box(Modifier.fillMaxWidth().height(150.dp)) {
                // A null, empty or whitespace-only coverUrl shows the three-colour gradient
                // instead of loading an image.
                if (!coverUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = coverUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Placeholder gradient when there is no cover.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        Color(0xFF111B3A),
                                        Color(0xFF317BE8),
                                        Orange
                                    )
                                )
                            )
                    )
                }
            }
        }
        // Change-cover pill near the cover's lower edge (end side).
        Row(
            Modifier
                .align(Alignment.TopEnd)
                .padding(top = (56.dp + 150.dp) - 46.dp, end = 14.dp)
                .clip(RoundedCornerShape(50))
                .background(Color(0xCCFFFFFF))
                .clickable { onCover() }
                .padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // While coverUploading is true, a small spinner takes the camera icon's place. The
            // label and the click handler stay the same.
            if (coverUploading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Navy,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    CameraIcon.Camera,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Navy
                )
            }
            Spacer(Modifier.width(6.dp))
            Text(tr("تعديل الغلاف"), color = Navy, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
        // Avatar with its change-photo badge.
        Box(
            Modifier.align(Alignment.BottomCenter),
            contentAlignment = Alignment.TopStart
        ) {
            // The shadow and the white 3dp ring both use CircleShape, so they follow a round
            // avatar outline.
            Box(
                Modifier
                    .shadow(6.dp, CircleShape)
                    .border(3.dp, Color.White, CircleShape)
            ) { Avatar(avatarUrl, name, 96) }
            // This 26dp badge is aligned to the bottom-end of the avatar box and offset 2dp right
            // and down, so it sticks out past the ring. Because clickable comes after size, the
            // whole circle is the tap area for onAvatar.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .offset(x = 2.dp, y = 2.dp)
                    .size(26.dp)
                    .border(2.dp, Color.White, CircleShape)
                    .background(Color(0xFF317BE8), CircleShape)
                    .clickable { onAvatar() },
                contentAlignment = Alignment.Center
            ) {
                // During an upload, the spinner replaces the camera icon. Only the icon carries a
                // content description.
                if (uploading) {
                    CircularProgressIndicator(
                        Modifier.size(13.dp),
                        color = Color.White,
                        strokeWidth = 1.6.dp
                    )
                } else {
                    Icon(
                        Icons.Filled.PhotoCamera,
                        contentDescription = tr("تغيير الصورة"),
                        modifier = Modifier.size(15.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}

/**
 * Shows a number above its label, both centred. Only the label goes through tr; the number is
 * shown as a plain integer.
 */
@Composable
private fun StatCell(n: Int, label: String, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            "$n",
            color = Navy,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(1.dp))
        Text(
            tr(label),
            color = Color(0xFF7A8290),
            fontSize = 13.sp,
            maxLines = 1
        )
    }
}

/**
 * Shows a white rounded card with a posts cell, a followers cell and a following cell.
 */
@Composable
fun ProfileStatsCard(posts: Int, followers: Int, following: Int) {
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 17.dp),
        shape = RoundedCornerShape(11.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(0.5.dp, Color(0x14000000))
    ) {
        Row(
            Modifier.fillMaxWidth().padding(vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each cell has weight 1f, so the three cells split the row's width equally around the
            // fixed 1dp-by-34dp dividers.
            StatCell(posts, "المنشورات", Modifier.weight(1f))
            Box(Modifier.width(1.dp).height(34.dp).background(Color(0xFFE3E6EC)))
            StatCell(followers, "المتابعون", Modifier.weight(1f))
            Box(Modifier.width(1.dp).height(34.dp).background(Color(0xFFE3E6EC)))
            StatCell(following, "يتابع", Modifier.weight(1f))
        }
    }
}

/**
 * Draws a full-width, 40dp-tall red button with zero content padding and a white "edit profile"
 * label. A tap is forwarded to onClick.
 */
@Composable
fun ProfileEditButton(onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 17.dp).height(40.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Red),
        contentPadding = PaddingValues(0.dp)
    ) {
        Text(tr("تعديل الملف الشخصي"), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Lists up to four text rows, each with an icon chosen by the row's position.
 */
@Composable
fun ProfileInfoCard(rows: List<String>) {
    // Row icons, cycled by index: school, badge, email, phone.
    val icons = listOf(
        Icons.Filled.School,
        Icons.Filled.Badge,
        Icons.Filled.Email,
        Icons.Filled.Phone
    )
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 17.dp),
        shape = RoundedCornerShape(11.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(0.5.dp, Color(0x14000000))
    ) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
            // Rows beyond the fourth are dropped. Because i only runs from 0 to 3 here, i %
            // icons.size is just i. An empty list leaves a card that contains only its padding.
            rows.take(4).forEachIndexed { i, r ->
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = icons[i % icons.size],
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Navy
                    )
                    Spacer(Modifier.width(14.dp))
                    // Phone numbers and e-mails are laid out left-to-right.
                    val ltr = r.startsWith("+") || r.contains("@")
                    Text(
                        r,
                        color = Color(0xFF1E2740), fontSize = 15.sp, maxLines = 1,
                        style = if (ltr) LocalTextStyle.current.copy(
                            textDirection = TextDirection.Ltr
                        ) else LocalTextStyle.current
                    )
                }
            }
        }
    }
}

/**
 * Resolves one image cell in a fixed order. An image found under the key in LocalFixtureImages is
 * used first. Otherwise, a key starting with "http" is loaded remotely. Anything else becomes a
 * plain grey box. In every case the image is cropped to fill the cell.
 */
@Composable
private fun GridImage(key: String, alignment: Alignment, modifier: Modifier = Modifier) {
    val local = LocalFixtureImages.current[key]
    when {
        local != null -> Image(local, null, modifier, alignment = alignment, contentScale = ContentScale.Crop)
        // The "http" prefix check matches both http and https URLs.
        key.startsWith("http") -> AsyncImage(key, null, modifier, alignment = alignment, contentScale = ContentScale.Crop)
        // Empty cell placeholder.
        else -> Box(modifier.background(Color(0xFFE8ECF2)))
    }
}

/**
 * Always draws exactly three equal-width, 89dp-tall cells spaced 3dp apart. Images past the third
 * are ignored. A missing position gets an empty key through getOrNull, which does not match
 * "http".
 */
@Composable
fun ProfileGrid(images: List<String>) {
    // Per-cell crop focus: left, centre, right.
    val alignments = listOf(
        BiasAlignment(-0.8f, 0f),
        BiasAlignment(0f, 0f),
        BiasAlignment(0.8f, 0f)
    )
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 17.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top
    ) {
        for (i in 0 until 3) {
            GridImage(
                key = images.getOrNull(i) ?: "",
                alignment = alignments[i],
                modifier = Modifier
                    .weight(1f)
                    .height(89.dp)
                    .testTag("photo:" + (images.getOrNull(i) ?: ""))
            )
        }
    }
}

/**
 * Stacks the whole profile top to bottom: header, name row, optional subtitle, stats card, then
 * either the edit section or the edit button and info card, and finally the image strip.
 */
@Composable
fun ProfileContent(
    name: String, subtitle: String, avatarUrl: String?, verified: Boolean, premium: Boolean,
    posts: Int, followers: Int, following: Int, infoRows: List<String>,
    postImages: List<String>,
    bellBadge: Int = 0,
    uploading: Boolean = false,
    // When `editing`, the supplied `editSection` replaces the edit button and
    // the info card.
    editing: Boolean = false,
    editSection: (@Composable ColumnScope.() -> Unit)? = null,
    onBack: () -> Unit, onBell: () -> Unit, onGear: () -> Unit, onEdit: () -> Unit, onAvatar: () -> Unit,
    coverUrl: String? = null,
    onCover: () -> Unit = {},
    coverUploading: Boolean = false
) {
    Column(Modifier.fillMaxWidth()) {
        // The arguments are passed by position, so their order must match ProfileHeader's
        // parameter list: uploading, then coverUrl, then onCover, then coverUploading.
        ProfileHeader(avatarUrl, name, bellBadge, onBack, onBell, onGear, onAvatar, uploading, coverUrl, onCover, coverUploading)
        Spacer(Modifier.height(7.dp))
        // Premium → gold seal; otherwise verified → red seal.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            Text(name, color = Color(0xFF18213A), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
            // Premium takes priority even when verified is also true. A premium user gets a 24dp
            // gold seal, while a verified-only user gets a 20dp red seal.
            if (premium) { Spacer(Modifier.width(6.dp)); Box(Modifier.testTag("seal_premium")) { SealBadge(Gold, size = 24) } }
            else if (verified) { Spacer(Modifier.width(6.dp)); Box(Modifier.testTag("seal_verified")) { SealBadge(SealRed, size = 20) } }
        }
        // A blank subtitle removes both the text and its 3dp spacer, so the stats card then sits
        // 12dp below the name row.
        if (subtitle.isNotBlank()) {
            Spacer(Modifier.height(3.dp))
            Text(subtitle, Modifier.fillMaxWidth(), color = Color(0xFF6E7683), fontSize = 14.sp, textAlign = TextAlign.Center, maxLines = 1)
        }
        Spacer(Modifier.height(12.dp))
        ProfileStatsCard(posts, followers, following)
        // Both conditions are required. If editing is true but editSection is null, the normal
        // edit button and info card are shown.
        if (editing && editSection != null) {
            Spacer(Modifier.height(10.dp))
            // The wrapping Column supplies the ColumnScope receiver that editSection needs.
            Column { editSection() }
        } else {
            Spacer(Modifier.height(12.dp))
            ProfileEditButton(onEdit)
            Spacer(Modifier.height(12.dp))
            ProfileInfoCard(infoRows)
        }
        Spacer(Modifier.height(14.dp))
        // The image strip is always last and always 14dp below whichever middle section was shown.
        ProfileGrid(postImages)
    }
}
