/*
 * Renders one entry of a lazy chat list, taking the (role, text) pair at the given index from
 * items. Entries whose role is "user" become a right-aligned gradient bubble, with an optional
 * thumbnail above the text. Every other entry is shown as full-width text passed through mdBold,
 * with a row of action icons under it. Those icons get click handlers from CopyTextAction,
 * ShareTextAction and RegenerateAction. The Compose state the class holds is only read for the
 * regenerate check or forwarded to RegenerateAction. An instance is called from a LazyColumn item
 * lambda with that item's scope and index.
 */
package com.norvenor.seunative

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * The positions in items, the keys of imgs and the comparison against msgs all use the same index
 * value, so these collections must stay aligned by position.
 */
internal class AiItemContent(
    private val items: List<Pair<String, String>>,
    private val imgs: SnapshotStateMap<Int, AiImg>,
    private val clip: ClipboardManager,
    private val msgs: MutableState<MutableList<Pair<String, String>>>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val t: MutableState<String>,
    private val err: MutableState<String>,
    private val pending: MutableState<AiImg?>,
    private val ctx: Context
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val m =
            items[index]
        // Only an exact match on "user" picks the bubble layout; any other role, including
        // unexpected ones, falls through to the assistant layout.
        if (m.first == "user") {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The bubble is capped at 300dp wide. Its bottom-right corner is 4dp instead of
                // 18dp, which sets it apart from the other rounded corners.
                Column(
                    Modifier
                        .widthIn(max = 300.dp)
                        .clip(
                            RoundedCornerShape(
                                topStart = 18.dp,
                                topEnd = 18.dp,
                                bottomEnd = 4.dp,
                                bottomStart = 18.dp
                            )
                        )
                        .background(chatGrad)
                        .padding(
                            horizontal = 14.dp,
                            vertical = 10.dp
                        ),
                    verticalArrangement = Arrangement.Top
                ) {
                    // Thumbnails are looked up by list position, not by message content. Reading a
                    // SnapshotStateMap during composition makes this row recompose when that entry
                    // changes.
                    val img =
                        imgs[index]
                    img?.let {
                        // The thumbnail is cropped to fill a fixed 150x110dp box, whatever its
                        // original aspect ratio.
                        Image(
                            bitmap = it.thumb.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier
                                .size(
                                    150.dp,
                                    110.dp
                                )
                                .clip(
                                    RoundedCornerShape(
                                        12.dp
                                    )
                                )
                                .testTag("ai_thumb"),
                            contentScale = ContentScale.Crop
                        )
                        Spacer(
                            Modifier.height(
                                6.dp
                            )
                        )
                    }
                    // Fully qualified so it resolves to this package's Text, not the imported
                    // material3 Text used in the other branch.
                    com.norvenor.seunative.Text(
                        m.second,
                        color = Color.White,
                        fontSize = 15.sp
                    )
                }
            }
        } else {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp),
                verticalArrangement = Arrangement
                    .Top
            ) {
                // The displayed text is the mdBold result, while the copy and share handlers below
                // receive the raw m.second string.
                Text(
                    mdBold(m.second),
                    color = Navy,
                    fontSize = 15.sp,
                    lineHeight = 23.sp
                )
                Spacer(
                    Modifier.height(
                        8.dp
                    )
                )
                Row(
                    horizontalArrangement = Arrangement
                        .spacedBy(
                            18.dp
                        ),
                    verticalAlignment = Alignment
                        .Top
                ) {
                    // Each icon's Arabic label is passed through tr and used as its content
                    // description.
                    Icon(
                        Icons.Outlined.ContentCopy,
                        tr(
                            "نسخ"
                        ),
                        Modifier
                            .size(
                                22.dp
                            )
                            .clickable(
                                onClick = CopyTextAction(
                                    clip,
                                    m.second
                                )
                            ),
                        tint = Color(
                            0xFF6B7488
                        )
                    )
                    // The refresh icon appears on only one row: the one whose index equals the
                    // lastIndex of the list from aiMessages(msgs), and only while
                    // aiBusy(busy) is false. For example, with four entries only index 3
                    // shows it, and it disappears while busy is set.
                    if (index == aiMessages(
                            msgs
                        ).lastIndex && !aiBusy(
                            busy
                        )
                    ) Icon(
                        Icons.Outlined.Refresh,
                        tr(
                            "إعادة التوليد"
                        ),
                        Modifier
                            .size(
                                22.dp
                            )
                            .clickable(
                                onClick = RegenerateAction(
                                    imgs,
                                    busy,
                                    msgs,
                                    scope,
                                    t,
                                    err,
                                    pending
                                )
                            ),
                        tint = Color(
                            0xFF6B7488
                        )
                    )
                    // Shares the raw message text, not the mdBold-formatted version, using the
                    // stored Context.
                    Icon(
                        Icons.Outlined.Share,
                        tr(
                            "مشاركة"
                        ),
                        Modifier
                            .size(
                                22.dp
                            )
                            .clickable(
                                onClick = ShareTextAction(
                                    m.second,
                                    ctx
                                )
                            ),
                        tint = Color(
                            0xFF6B7488
                        )
                    )
                }
            }
        }
    }
}
