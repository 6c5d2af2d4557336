/*
 * Holds ready-made composable content lambdas for admin screens: one list-item body that shows
 * Loading, and Arabic button labels for cancelling, removing or assigning admin and moderator
 * roles, activating and rejecting.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object AdminExtraSingletons {
    val lambda1: @Composable LazyItemScope.() -> Unit = { Loading() }
    val lambda2: @Composable RowScope.() -> Unit = { Text("إلغاء") }
    val lambda3: @Composable RowScope.() -> Unit = { Text("إلغاء الإدارة/الإشراف") }
    val lambda4: @Composable RowScope.() -> Unit = { Text("تعيين مشرف") }
    val lambda5: @Composable RowScope.() -> Unit = { Text("تعيين مسؤول") }
    val lambda6: @Composable RowScope.() -> Unit = { Text("وصل المبلغ، فعّل") }
    val lambda7: @Composable RowScope.() -> Unit = { Text("رفض") }
    /**
     * The 30 here is only part of the label text; nothing in this lambda computes a duration.
     */
    val lambda8: @Composable RowScope.() -> Unit = { Text("تفعيل 30 يوم") }
    val lambda9: @Composable RowScope.() -> Unit = { Text("رفض") }
}
