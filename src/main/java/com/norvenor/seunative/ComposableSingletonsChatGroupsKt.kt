/*
 * Holds twenty-six composable lambdas that are created once, when the object is first initialized,
 * and then reused by every composition that reads them, so callers pass the same instance each
 * time instead of allocating a new lambda on each recomposition. Each field wraps a block through
 * composableLambdaInstance with a fixed integer key, which Compose uses as the group identity for
 * that block. The fields come in three shapes: plain content typed Function2<Composer, Int, Unit>,
 * RowScope content and LazyItemScope content, the last two taking their scope as the first
 * parameter. No field reads another, so their order carries no meaning.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances, each registered under its fixed Compose group key.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsChatGroupsKt {
    /**
     * The Int after Composer carries Compose's changed-flags bitmask, and the cast only fixes the
     * arity callers see, since the returned lambda object is typed generically and the unchecked
     * warning is suppressed for the whole object.
     */
    @JvmField
    val newGroupBackIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(1287849916, false, NewGroupBackIcon) as Function2<Composer, Int, Unit>
    @JvmField
    val newGroupNamePlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(-1705320342, false, NewGroupNamePlaceholder) as Function2<Composer, Int, Unit>
    @JvmField
    val memberChipRemoveIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-1639361182, false, MemberChipRemoveIcon) as Function2<Composer, Int, Unit>
    @JvmField
    val newGroupSearchPlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(-1990754911, false, NewGroupSearchPlaceholder) as Function2<Composer, Int, Unit>
    /**
     * A RowScope receiver becomes the first parameter of Function3, so this content can only be
     * invoked where a RowScope is at hand, such as inside a Row.
     */
    @JvmField
    val renameSaveLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1532363996, false, RenameSaveLabel) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val renameCancelLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1689966830, false, RenameCancelLabel) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val descDialogSaveLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1623854052, false, DescDialogSaveLabel) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val descDialogCancelLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1845300830, false, DescDialogCancelLabel) as Function3<RowScope, Composer, Int, Unit>
    /**
     * The false argument is the tracked flag, and the wrapped block never changes after creation,
     * so there is no update for the instance to propagate to callers.
     */
    @JvmField
    val descDialogTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(411677565, false, DescDialogTitle) as Function2<Composer, Int, Unit>
    @JvmField
    val addMemberSearchPlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(178918153, false, AddMemberSearchPlaceholder) as Function2<Composer, Int, Unit>
    @JvmField
    val inviteCopyLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(845738024, false, InviteCopyLabel) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val inviteResetLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1679362783, false, InviteResetLabel) as Function3<RowScope, Composer, Int, Unit>
    /**
     * Because generics are erased, this cast is not checked at runtime, so the declared receiver
     * type must match what the wrapped block really expects, or the mismatch only shows up when
     * the lambda is used.
     */
    @JvmField
    val inviteCardDivider: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1194779209, false, InviteCardDivider) as Function3<LazyItemScope, Composer, Int, Unit>
    @JvmField
    val mediaSectionDivider: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-2010826439, false, MediaSectionDivider) as Function3<LazyItemScope, Composer, Int, Unit>
    @JvmField
    val muteDialogCancelLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(733474480, false, MuteDialogCancelLabel) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val muteDialogTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(509690057, false, MuteDialogTitle) as Function2<Composer, Int, Unit>
    @JvmField
    val memberSettingsDivider: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1640814931, false, MemberSettingsDivider) as Function3<LazyItemScope, Composer, Int, Unit>
    @JvmField
    val messageSearchPlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(-1537044157, false, MessageSearchPlaceholder) as Function2<Composer, Int, Unit>
    @JvmField
    val unstarIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-1065358357, false, UnstarIcon) as Function2<Composer, Int, Unit>
    @JvmField
    val membersDivider: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1060070012, false, MembersDivider) as Function3<LazyItemScope, Composer, Int, Unit>
    @JvmField
    val memberSearchPlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(1019805647, false, MemberSearchPlaceholder) as Function2<Composer, Int, Unit>
    @JvmField
    val leaveRowsDivider: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(244022782, false, LeaveRowsDivider) as Function3<LazyItemScope, Composer, Int, Unit>
    @JvmField
    val reportDialogCancelLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1987764162, false, ReportDialogCancelLabel) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val reportDialogTitleText: Function2<Composer, Int, Unit> = composableLambdaInstance(-654585655, false, ReportDialogTitleText) as Function2<Composer, Int, Unit>
    @JvmField
    val leaveDialogCancelLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1390081581, false, LeaveDialogCancelLabel) as Function3<RowScope, Composer, Int, Unit>
    /**
     * Changing a key gives the block a new group identity, so any state remembered inside it under
     * the old key is dropped on the next composition.
     */
    @JvmField
    val leaveDialogTitleText: Function2<Composer, Int, Unit> = composableLambdaInstance(434866930, false, LeaveDialogTitleText) as Function2<Composer, Int, Unit>
}
