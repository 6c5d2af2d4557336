/*
 * Copies one fixed string to the Compose clipboard each time this no-argument callback is invoked.
 */
package com.norvenor.seunative

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

class CopyTextAction(
    private val clip: ClipboardManager,
    private val text: String,
) : () -> Unit {

    override fun invoke() {
        clip.setText(AnnotatedString(text))
    }
}
