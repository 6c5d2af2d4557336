/*
 * Stores fixed composable content blocks as object properties, so each is created once when the
 * object initializes and is shared by all callers. Most are RowScope slots that each show one
 * fixed text. lambda-5 is a bold ColumnScope heading, and lambda-6 draws an empty Box.
 */
package com.norvenor.seunative.ComposableSingletons

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.norvenor.seunative.Text

object MoreKt {
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(text = "تغيير")
    }

    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(text = "طلب Premium")
    }

    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text(text = "طلب التوثيق")
    }

    internal val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text(text = "الاشتراكات والأسعار")
    }

    /**
     * The ColumnScope receiver limits this heading to column-scoped slots, and the bold weight
     * sets it apart from the row labels.
     */
    internal val `lambda-5`: @Composable ColumnScope.() -> Unit = {
        Text(text = "اللغة", fontWeight = FontWeight.Bold)
    }

    /**
     * A Box with a bare Modifier and no children draws nothing and takes only the minimum size its
     * constraints impose.
     */
    internal val `lambda-6`: @Composable () -> Unit = {
        Box(Modifier)
    }

    internal val `lambda-7`: @Composable RowScope.() -> Unit = {
        Text(text = "‹ كل التذاكر")
    }
}
