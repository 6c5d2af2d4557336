/*
 * Opens the system share chooser for a plain-text message each time it is invoked.
 */
package com.norvenor.seunative

import android.content.Context
import android.content.Intent

class ShareTextAction(
    private val text: String,
    private val ctx: Context,
) : () -> Unit {

    override fun invoke() {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when ctx is not an Activity.
        ctx.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
