/*
 * The twenty-six capture-free composable lambdas of the group screens (ChatGroups.kt, with the
 * group info screen and its sections), which ComposableSingletonsChatGroupsKt wraps as lambda_1 …
 * lambda_26. Listed in source order, that is in lambda order; each notes its lambda_N. The new
 * group screen gives the first four, the group info header, add search and invite card the next
 * eight, then the list's dividers, the mute, search, starred and member rows, and the report and
 * leave dialogs.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// ---- new group ----

// lambda_1: the header's back icon.
internal val ComposableSingletonsChatGroupsKt1: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "back") }

// lambda_2: the group name field's placeholder.
internal val ComposableSingletonsChatGroupsKt12: @Composable () -> Unit = { Text("اسم المجموعة") }

// lambda_3: a member chip's remove icon.
internal val ComposableSingletonsChatGroupsKt20: @Composable () -> Unit = { Icon(Icons.Filled.Close, null) }

// lambda_4: the people search field's placeholder.
internal val ComposableSingletonsChatGroupsKt21: @Composable () -> Unit = { Text("ابحث وأضف أعضاء") }

// ---- group info: header, add search, invite card ----

// lambda_5: the rename row's save label.
internal val ComposableSingletonsChatGroupsKt22: @Composable RowScope.() -> Unit = { Text("حفظ") }

// lambda_6: the rename row's cancel label (the row draws its cancel as a close icon tinted gray, so
// nothing points here).
internal val ComposableSingletonsChatGroupsKt23: @Composable RowScope.() -> Unit = { Text("إلغاء") }

// lambda_7 and lambda_8: the description dialog's save and cancel labels.
internal val ComposableSingletonsChatGroupsKt24: @Composable RowScope.() -> Unit = { Text("حفظ") }

internal val ComposableSingletonsChatGroupsKt25: @Composable RowScope.() -> Unit = { Text("إلغاء") }

// lambda_9: the description dialog's title.
internal val ComposableSingletonsChatGroupsKt26: @Composable () -> Unit = { Text("وصف المجموعة") }

// lambda_10: the add search field's placeholder.
internal val ComposableSingletonsChatGroupsKt2: @Composable () -> Unit = { Text("ابحث عن شخص لإضافته") }

// lambda_11 and lambda_12: the invite card's copy and reset labels.
internal val ComposableSingletonsChatGroupsKt3: @Composable RowScope.() -> Unit = { Text("نسخ") }

internal val ComposableSingletonsChatGroupsKt4: @Composable RowScope.() -> Unit = { Text("إعادة تعيين") }

// ---- group info: list rows and dialogs ----

// lambda_13 and lambda_14: the dividers after the invite card and after the media section.
internal val ComposableSingletonsChatGroupsKt5: @Composable LazyItemScope.() -> Unit = { groupInfoDivider() }

internal val ComposableSingletonsChatGroupsKt6: @Composable LazyItemScope.() -> Unit = { groupInfoDivider() }

// lambda_15 and lambda_16: the mute dialog's cancel label and title.
internal val ComposableSingletonsChatGroupsKt7: @Composable RowScope.() -> Unit = { Text("إلغاء") }

internal val ComposableSingletonsChatGroupsKt8: @Composable () -> Unit = { Text(tr("كتم الإشعارات")) }

// lambda_17: the divider above the admins' member settings.
internal val ComposableSingletonsChatGroupsKt9: @Composable LazyItemScope.() -> Unit = { groupInfoDivider() }

// lambda_18: the message search field's placeholder.
internal val ComposableSingletonsChatGroupsKt10: @Composable () -> Unit = { Text("ابحث في الرسائل") }

// lambda_19: a starred message's unstar icon.
internal val ComposableSingletonsChatGroupsKt11: @Composable () -> Unit = { Icon(Icons.Outlined.Star, tr("إزالة النجمة"), tint = Gold) }

// lambda_20: the divider above the members.
internal val ComposableSingletonsChatGroupsKt13: @Composable LazyItemScope.() -> Unit = { groupInfoDivider() }

// lambda_21: the member search field's placeholder.
internal val ComposableSingletonsChatGroupsKt14: @Composable () -> Unit = { Text(tr("بحث")) }

// lambda_22: the divider above the leave and report rows.
internal val ComposableSingletonsChatGroupsKt15: @Composable LazyItemScope.() -> Unit = { groupInfoDivider() }

// lambda_23 to lambda_26: the report dialog's cancel label and title, the leave dialog's cancel
// label and title.
internal val ComposableSingletonsChatGroupsKt16: @Composable RowScope.() -> Unit = { Text("إلغاء") }

internal val ComposableSingletonsChatGroupsKt17: @Composable () -> Unit = { Text("الإبلاغ عن المجموعة") }

internal val ComposableSingletonsChatGroupsKt18: @Composable RowScope.() -> Unit = { Text("إلغاء") }

internal val ComposableSingletonsChatGroupsKt19: @Composable () -> Unit = { Text(GroupLogic.CONFIRM_LEAVE) }
