/*
 * Draws the author line and optional caption block as an overlay pinned to the bottom-start of the
 * enclosing Box for one reel item. Tapping the author line passes item.authorId to onOpenAuthor.
 * The caption toggle flips capExpanded, a MutableState held by the caller, so the expanded state
 * survives recomposition and any change re-reads the caption's line limit. invoke must run inside
 * a composition, and boxScope must belong to that Box because the alignment comes from it.
 */
package com.norvenor.seunative

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * bottomInset is a plain Float read as dp and added to the fixed 14 dp bottom padding.
 */
internal class ReelAuthorAndCaption(
    private val boxScope: BoxScope,
    private val bottomInset: Float,
    private val onOpenAuthor: (String) -> Unit,
    private val item: ReelItem,
    private val capExpanded: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        // ---- Author + caption (start-aligned overlay) ----
        Column(
            with(boxScope) { Modifier.align(Alignment.BottomStart) }
                    .fillMaxWidth(0.7f)
                    .padding(start = 14.dp, end = 0.dp, top = 0.dp, bottom = 14.dp + bottomInset.dp),
            ) {
                Row(
                    Modifier.clickable(onClick = {
                        onOpenAuthor(item.authorId)
                    }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A non-blank authorUser is shown as "@" plus the handle. A blank or
                    // whitespace-only handle falls back to authorName.
                    Text(
                        if (item.authorUser.isNotBlank()) "@${item.authorUser}" else item.authorName,
                        color = Color.White,
                        fontSize = 20.7.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // when takes the first true branch, so an author flagged both premium and
                    // verified gets only the size 22 badge. Neither flag shows no badge and no
                    // spacer.
                    when {
                        item.authorPremium -> { Spacer(Modifier.width(8.dp)); SealBadge(Gold, size = 22) }
                        item.authorVerified -> { Spacer(Modifier.width(8.dp)); SealBadge(SealRed, size = 20) }
                    }
                }
                if (item.caption.isNotBlank()) {
                    // The caption shows 2 lines collapsed and 8 expanded, and any text past the
                    // limit is ellipsized.
                    Text(item.caption, color = Color.White, fontSize = 16.7.sp, lineHeight = 21.sp,
                        maxLines = if (capExpanded.value) 8 else 2, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 3.dp))
                    Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        DoubleNote(Modifier.size(22.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(tr("الصوت الأصلي"), color = Color.White, fontSize = 16.5.sp)
                    }
                    // The toggle depends on character count, not rendered lines. A 91-character
                    // caption gets it, and a 90-character one never does.
                    if (item.caption.length > 90) {
                        Text(if (capExpanded.value) "عرض أقل" else "المزيد",
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.clip(RoundedCornerShape(6.dp))
                                .clickable(onClick = {
                                    capExpanded.value = !capExpanded.value
                                })
                                .padding(vertical = 3.dp))
                    }
                }
            }

    }
}
