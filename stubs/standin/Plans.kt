/*
 * Backend stand-in for tests and the start: plans and Premium payment. The premium plans (month
 * 150, year 900 EGP), the active InstaPay payment method with its QR code as a PNG data URL drawn
 * here, and payment_requests, which wait as "pending" unless given a status, cost their plan's
 * price (amount_egp) and carry the sender's name (profile_name) (the owner decides them; nothing
 * here grants Premium). Receipts go to the payment-proofs bucket, which storage serves as it is.
 */
package standin

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import org.json.JSONObject

internal fun StandIn.plansArea() {
    for ((period, price) in listOf("month" to 150, "year" to 900)) {
        db.insert("plans", JSONObject().put("kind", "premium").put("period", period).put("price_egp", price))
    }
    db.insert("payment_methods", JSONObject().put("key", "instapay").put("active", true).put("sort", 1)
        .put("qr_data", "data:image/png;base64," + Base64.getEncoder().encodeToString(qrPng())))
    defaults("payment_requests") { r ->
        if (!r.has("status")) r.put("status", "pending")
        // The amount due is the price of the plan asked for (kind and period).
        if (!r.has("amount_egp")) price(r.str("kind"), r.str("period"))?.let { r.put("amount_egp", it) }
        if (!r.has("profile_name")) r.put("profile_name", profileOf(r.str("user_id"))?.str("full_name").orEmpty())
    }
}

/** The price_egp of the [kind] plan for [period], or null when there is none. */
internal fun StandIn.price(kind: String, period: String): Any? =
    db.rows("plans").firstOrNull { it.str("kind") == kind && it.str("period") == period }?.opt("price_egp")

/** A small black-and-white PNG in the look of a QR code (21 modules, 4 pixels each). */
private fun qrPng(): ByteArray {
    val n = 21
    val img = BufferedImage(n * 4, n * 4, BufferedImage.TYPE_INT_RGB)
    for (y in 0 until n * 4) for (x in 0 until n * 4) {
        val (mx, my) = x / 4 to y / 4
        // The three finder squares in the corners, and a fixed pattern elsewhere.
        val finder = listOf(0 to 0, n - 7 to 0, 0 to n - 7).any { (fx, fy) ->
            val dx = mx - fx; val dy = my - fy
            dx in 0..6 && dy in 0..6 && (dx == 0 || dx == 6 || dy == 0 || dy == 6 || (dx in 2..4 && dy in 2..4))
        }
        val inFinderArea = (mx < 8 && my < 8) || (mx >= n - 8 && my < 8) || (mx < 8 && my >= n - 8)
        val dark = if (inFinderArea) finder else (mx * 7 + my * 3 + mx * my) % 5 < 2
        img.setRGB(x, y, if (dark) 0x000000 else 0xFFFFFF)
    }
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}
