/*
 * The translation rules that every screen's text goes through: exact match, "$" placeholder keys,
 * a known leading phrase with the rest translated on its own, and text without Arabic untouched.
 */
package com.norvenor.seunative

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranslatorTest {
    private val t = Translator(
        mapOf(
            "الإعدادات" to "Settings",
            "منذ $ دقيقة" to "$ min ago",
            "تم إرسال الرمز" to "Code sent",
            "إلى" to "to",
        )
    )

    @Test fun exactMatchKeepsSurroundingSpace() = assertEquals(" Settings ", t.tr(" الإعدادات "))

    @Test fun placeholderKeyCarriesItsValue() = assertEquals("5 min ago", t.tr("منذ 5 دقيقة"))

    @Test fun leadingPhraseThenTheRestOnItsOwn() {
        assertEquals("Code sent to", t.tr("تم إرسال الرمز إلى"))
        assertEquals("Code sent: to", t.tr("تم إرسال الرمز: إلى"))  // the colon stays with the phrase
    }

    @Test fun unknownOrNonArabicTextPassesThrough() {
        assertEquals("Hello", t.tr("Hello"))
        assertEquals("نص غير معروف", t.tr("نص غير معروف"))
    }
}
