/*
 * Holds composable content blocks as object properties, so each block is built once when the
 * object initializes and every caller reuses that same instance. The first three come from factory
 * functions, and the rest are inline blocks. themedApp wraps app in SeuTheme.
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
import com.norvenor.seunative.loadingSpinnerContent
import com.norvenor.seunative.brandLogoContent
import com.norvenor.seunative.appContent
import com.norvenor.seunative.tr

object MainActivityKt {
    internal val loadingSpinner: @Composable () -> Unit = loadingSpinnerContent()

    internal val logo: @Composable () -> Unit = brandLogoContent()

    internal val app: @Composable () -> Unit = appContent()

    /**
     * The body reads app only when it runs, so app must already be initialized, which
     * declaration order ensures.
     */
    internal val themedApp: @Composable () -> Unit = {
        SeuTheme(app)
    }

    /**
     * modifier and align are passed as explicit nulls, which leaves both choices to BrandTitle
     * itself.
     */
    internal val brandTitle: @Composable () -> Unit = {
        BrandTitle(
            brand = "Saxony University Egypt",
            modifier = null,
            size = 18.8f,
            align = null,
        )
    }

    /**
     * Only this content description goes through tr(); the text label in signOutLabel is passed as a
     * fixed string.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "رجوع".tr(),
            tint = Navy,
        )
    }

    /**
     * The RowScope receiver means only a row-scoped content slot can accept this block.
     */
    internal val signOutLabel: @Composable RowScope.() -> Unit = {
        Text(text = "تسجيل الخروج")
    }
}
