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
    val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1287849916, false, ComposableSingletonsChatGroupsKt1) as Function2<Composer, Int, Unit>
    @JvmField
    val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(-1705320342, false, ComposableSingletonsChatGroupsKt12) as Function2<Composer, Int, Unit>
    @JvmField
    val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(-1639361182, false, ComposableSingletonsChatGroupsKt20) as Function2<Composer, Int, Unit>
    @JvmField
    val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-1990754911, false, ComposableSingletonsChatGroupsKt21) as Function2<Composer, Int, Unit>
    /**
     * A RowScope receiver becomes the first parameter of Function3, so this content can only be
     * invoked where a RowScope is at hand, such as inside a Row.
     */
    @JvmField
    val lambda_5: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1532363996, false, ComposableSingletonsChatGroupsKt22) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val lambda_6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1689966830, false, ComposableSingletonsChatGroupsKt23) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val lambda_7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1623854052, false, ComposableSingletonsChatGroupsKt24) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val lambda_8: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1845300830, false, ComposableSingletonsChatGroupsKt25) as Function3<RowScope, Composer, Int, Unit>
    /**
     * The false argument is the tracked flag, and the wrapped block never changes after creation,
     * so there is no update for the instance to propagate to callers.
     */
    @JvmField
    val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(411677565, false, ComposableSingletonsChatGroupsKt26) as Function2<Composer, Int, Unit>
    @JvmField
    val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(178918153, false, ComposableSingletonsChatGroupsKt2) as Function2<Composer, Int, Unit>
    @JvmField
    val lambda_11: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(845738024, false, ComposableSingletonsChatGroupsKt3) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val lambda_12: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1679362783, false, ComposableSingletonsChatGroupsKt4) as Function3<RowScope, Composer, Int, Unit>
    /**
     * Because generics are erased, this cast is not checked at runtime, so the declared receiver
     * type must match what the wrapped block really expects, or the mismatch only shows up when
     * the lambda is used.
     */
    @JvmField
    val lambda_13: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1194779209, false, ComposableSingletonsChatGroupsKt5) as Function3<LazyItemScope, Composer, Int, Unit>
    @JvmField
    val lambda_14: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-2010826439, false, ComposableSingletonsChatGroupsKt6) as Function3<LazyItemScope, Composer, Int, Unit>
    @JvmField
    val lambda_15: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(733474480, false, ComposableSingletonsChatGroupsKt7) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val lambda_16: Function2<Composer, Int, Unit> = composableLambdaInstance(509690057, false, ComposableSingletonsChatGroupsKt8) as Function2<Composer, Int, Unit>
    @JvmField
    val lambda_17: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1640814931, false, ComposableSingletonsChatGroupsKt9) as Function3<LazyItemScope, Composer, Int, Unit>
    @JvmField
    val lambda_18: Function2<Composer, Int, Unit> = composableLambdaInstance(-1537044157, false, ComposableSingletonsChatGroupsKt10) as Function2<Composer, Int, Unit>
    @JvmField
    val lambda_19: Function2<Composer, Int, Unit> = composableLambdaInstance(-1065358357, false, ComposableSingletonsChatGroupsKt11) as Function2<Composer, Int, Unit>
    @JvmField
    val lambda_20: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1060070012, false, ComposableSingletonsChatGroupsKt13) as Function3<LazyItemScope, Composer, Int, Unit>
    @JvmField
    val lambda_21: Function2<Composer, Int, Unit> = composableLambdaInstance(1019805647, false, ComposableSingletonsChatGroupsKt14) as Function2<Composer, Int, Unit>
    @JvmField
    val lambda_22: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(244022782, false, ComposableSingletonsChatGroupsKt15) as Function3<LazyItemScope, Composer, Int, Unit>
    @JvmField
    val lambda_23: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1987764162, false, ComposableSingletonsChatGroupsKt16) as Function3<RowScope, Composer, Int, Unit>
    @JvmField
    val lambda_24: Function2<Composer, Int, Unit> = composableLambdaInstance(-654585655, false, ComposableSingletonsChatGroupsKt17) as Function2<Composer, Int, Unit>
    @JvmField
    val lambda_25: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1390081581, false, ComposableSingletonsChatGroupsKt18) as Function3<RowScope, Composer, Int, Unit>
    /**
     * Changing a key gives the block a new group identity, so any state remembered inside it under
     * the old key is dropped on the next composition.
     */
    @JvmField
    val lambda_26: Function2<Composer, Int, Unit> = composableLambdaInstance(434866930, false, ComposableSingletonsChatGroupsKt19) as Function2<Composer, Int, Unit>
}
