/*
 * Opens the system chooser for a plain-text send intent that carries the post body.
 */
package com.norvenor.seunative

import android.content.Context
import android.content.Intent
import org.json.JSONObject

// Share — native OS share sheet.
class ShareAction(private val p: JSONObject, private val context: Context) : () -> Unit {
    override fun invoke() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, str(p, "body").take(200).ifBlank { "Northwind College" })
        context.startActivity(Intent.createChooser(send, null))
    }
}
