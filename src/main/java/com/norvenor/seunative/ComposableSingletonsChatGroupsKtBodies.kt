/*
 * The twenty-six capture-free composable lambdas of the group screens (ChatGroups.kt, with the
 * group info screen and its sections), which ComposableSingletonsChatGroupsKt wraps under the same
 * names in lower camel case. Listed in source order: the new group screen gives the first four,
 * the group info header, add search and invite card the next eight, then the list's dividers, the
 * mute, search, starred and member rows, and the report and leave dialogs.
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

// The header's back icon.
internal val NewGroupBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "back") }

// The group name field's placeholder.
internal val NewGroupNamePlaceholder: @Composable () -> Unit = { Text("اسم المجموعة") }

// A member chip's remove icon.
internal val MemberChipRemoveIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, null) }

// The people search field's placeholder.
internal val NewGroupSearchPlaceholder: @Composable () -> Unit = { Text("ابحث وأضف أعضاء") }

// ---- group info: header, add search, invite card ----

// The rename row's save label.
internal val RenameSaveLabel: @Composable RowScope.() -> Unit = { Text("حفظ") }

// The rename row's cancel label (the row draws its cancel as a close icon tinted gray, so
// nothing points here).
internal val RenameCancelLabel: @Composable RowScope.() -> Unit = { Text("إلغاء") }

// The description dialog's save and cancel labels.
internal val DescDialogSaveLabel: @Composable RowScope.() -> Unit = { Text("حفظ") }

internal val DescDialogCancelLabel: @Composable RowScope.() -> Unit = { Text("إلغاء") }

// The description dialog's title.
internal val DescDialogTitle: @Composable () -> Unit = { Text("وصف المجموعة") }

// The add search field's placeholder.
internal val AddMemberSearchPlaceholder: @Composable () -> Unit = { Text("ابحث عن شخص لإضافته") }

// The invite card's copy and reset labels.
internal val InviteCopyLabel: @Composable RowScope.() -> Unit = { Text("نسخ") }

internal val InviteResetLabel: @Composable RowScope.() -> Unit = { Text("إعادة تعيين") }

// ---- group info: list rows and dialogs ----

// The dividers after the invite card and after the media section.
internal val InviteCardDivider: @Composable LazyItemScope.() -> Unit = { groupInfoDivider() }

internal val MediaSectionDivider: @Composable LazyItemScope.() -> Unit = { groupInfoDivider() }

// The mute dialog's cancel label and title.
internal val MuteDialogCancelLabel: @Composable RowScope.() -> Unit = { Text("إلغاء") }

internal val MuteDialogTitle: @Composable () -> Unit = { Text(tr("كتم الإشعارات")) }

// The divider above the admins' member settings.
internal val MemberSettingsDivider: @Composable LazyItemScope.() -> Unit = { groupInfoDivider() }

// The message search field's placeholder.
internal val MessageSearchPlaceholder: @Composable () -> Unit = { Text("ابحث في الرسائل") }

// A starred message's unstar icon.
internal val UnstarIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Star, tr("إزالة النجمة"), tint = Gold) }

// The divider above the members.
internal val MembersDivider: @Composable LazyItemScope.() -> Unit = { groupInfoDivider() }

// The member search field's placeholder.
internal val MemberSearchPlaceholder: @Composable () -> Unit = { Text(tr("بحث")) }

// The divider above the leave and report rows.
internal val LeaveRowsDivider: @Composable LazyItemScope.() -> Unit = { groupInfoDivider() }

// The report dialog's cancel label and title, the leave dialog's cancel
// label and title.
internal val ReportDialogCancelLabel: @Composable RowScope.() -> Unit = { Text("إلغاء") }

internal val ReportDialogTitleText: @Composable () -> Unit = { Text("الإبلاغ عن المجموعة") }

internal val LeaveDialogCancelLabel: @Composable RowScope.() -> Unit = { Text("إلغاء") }

internal val LeaveDialogTitleText: @Composable () -> Unit = { Text(GroupLogic.CONFIRM_LEAVE) }
