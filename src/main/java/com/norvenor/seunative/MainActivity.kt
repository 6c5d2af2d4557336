/*
 * Entry activity: it calls Sb.init and AppLang.init before any Compose content exists, makes the
 * window edge-to-edge with transparent bars, then hosts SeuApp inside SeuLanguageProvider.
 */
package com.norvenor.seunative

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sb.init(applicationContext)
        AppLang.init(this)

        // Edge-to-edge: محتوى التطبيق يمتد خلف شريط الحالة والشريط السفلي.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // The contrast-enforcement flags exist only from API 29; unless they are cleared, the
        // system may tint the transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
            window.isStatusBarContrastEnforced = false
        }
        // أيقونات الشريط داكنة لتتناسب مع الخلفية الفاتحة خلفها
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = true

        setContent { SeuLanguageProvider { SeuApp() } }
    }
}
