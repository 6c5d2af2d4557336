/*
 * Holds composable content blocks as object properties, so each block is built once when the
 * object initializes and every caller reuses that same instance. The first three come from factory
 * functions, and the rest are inline blocks. lambda-4 wraps lambda-3 in SeuTheme.
 */
package com.norvenor.seunative.ComposableSingletons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.norvenor.seunative.BrandTitle
import com.norvenor.seunative.SeuTheme
import com.norvenor.seunative.Text
import com.norvenor.seunative.Navy
import com.norvenor.seunative.mainActivityLambda1
import com.norvenor.seunative.mainActivityLambda2
import com.norvenor.seunative.mainActivityLambda3
import com.norvenor.seunative.tr

object MainActivityKt {
    internal val `lambda-1`: @Composable () -> Unit = mainActivityLambda1()

    internal val `lambda-2`: @Composable () -> Unit = mainActivityLambda2()

    internal val `lambda-3`: @Composable () -> Unit = mainActivityLambda3()

    /**
     * The body reads lambda-3 only when it runs, so lambda-3 must already be initialized, which
     * declaration order ensures.
     */
    internal val `lambda-4`: @Composable () -> Unit = {
        SeuTheme(`lambda-3`)
    }

    /**
     * modifier and align are passed as explicit nulls, which leaves both choices to BrandTitle
     * itself.
     */
    internal val `lambda-5`: @Composable () -> Unit = {
        BrandTitle(
            brand = "Saxony University Egypt",
            modifier = null,
            size = 18.8f,
            align = null,
        )
    }

    /**
     * Only this content description goes through tr(); the text label in lambda-7 is passed as a
     * fixed string.
     */
    internal val `lambda-6`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "رجوع".tr(),
            tint = Navy,
        )
    }

    /**
     * The RowScope receiver means only a row-scoped content slot can accept this block.
     */
    internal val `lambda-7`: @Composable RowScope.() -> Unit = {
        Text(text = "تسجيل الخروج")
    }
}
