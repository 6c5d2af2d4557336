/*
 * Plans and Premium payment (Page.Plans, reached from settings → "التوثيق وبريميوم" →
 * "الاشتراكات"): the month and year plans with their prices and the InstaPay QR, a request sent
 * with a receipt picked on the device and a transfer reference, and a failed load; then the rules
 * these rest on: the month plan chosen, a failed receipt upload, and the page's bell.
 */
package com.norvenor.seunative

import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.ApiException

class PlansTest : AppTest() {
    private val png = java.util.Base64.getDecoder()
        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    private fun requests() = server.db.rows("payment_requests")

    /** Own profile → gear (settings) → "التوثيق وبريميوم" → "الاشتراكات". */
    private fun openPlans(beforeOpen: () -> Unit = {}) {
        launch()
        click("ملفي")
        click(compose.onNodeWithContentDescription("settings"))
        click("التوثيق وبريميوم")
        waitText("الاشتراكات")
        beforeOpen()
        click("الاشتراكات")
        waitText("سنوي")
    }

    @Test fun showsTheMonthAndYearPlansWithTheirPricesAndTheInstapayQr() {
        signedIn("sara@seu.test")
        for (p in server.db.rows("plans")) p.put("price_egp", if (p.optString("period") == "month") 175 else 1750)
        openPlans()
        waitText("175 ج.م")
        waitText("1750 ج.م")
        waitTag("instapay_qr")
    }

    @Test fun sendsARequestWithAReceiptFromTheDeviceAndAReferenceThatIsKeptPending() {
        val uid = signedIn("sara@seu.test")
        openPlans()
        click("إرسال الطلب")  // a blank reference is not sent
        click("إرفاق صورة التحويل")
        pick(png)
        waitText("تم إرفاق صورة التحويل")
        assertTrue(requests().isEmpty())
        type("plans_tx", "TX-778")
        click("إرسال الطلب")
        waitText("تم إرسال طلبك للمراجعة")
        val r = requests().single()
        assertEquals(listOf(uid, "premium", "year", "instapay", "TX-778", "pending"),
            listOf("user_id", "kind", "period", "method", "reference", "status").map { r.optString(it) })
        val path = r.optString("proof_path")
        assertTrue(path.startsWith("$uid/receipt-"))
        assertArrayEquals(png, server.storage.bytes("payment-proofs", path))
    }

    @Test fun aFailedLoadShowsItsMessage() {
        signedIn("sara@seu.test")
        openPlans { server.rule("plans") { _, _ -> throw ApiException(503, "down") } }
        waitText("تعذر تحميل الخطط")
    }

    // ---- rules ----

    @Test fun theMonthPlanChosenIsSentAsMonthWithoutAReceipt() {
        signedIn("sara@seu.test")
        openPlans()
        click("شهري")
        type("plans_tx", "TX-1")
        click("إرسال الطلب")
        waitText("تم إرسال طلبك للمراجعة")
        val r = requests().single()
        assertEquals("month" to "", r.optString("period") to r.optString("proof_path"))
    }

    @Test fun aFailedReceiptUploadShowsItsMessageAndAttachesNothing() {
        signedIn("sara@seu.test")
        openPlans()
        click("إرفاق صورة التحويل")
        server.stop()
        pick(png)
        waitText("تعذر رفع الإيصال")
        assertTrue(shown("إرفاق صورة التحويل") && !shown("تم إرفاق"))
    }

    @Test fun theBellOpensNotifications() {
        signedIn("sara@seu.test")
        openPlans()
        click(compose.onNodeWithContentDescription("notifications"))
        waitText("لا توجد إشعارات")
    }
}
