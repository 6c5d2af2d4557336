/*
 * Sets an accessibility content description that is Arabic text when AppLang.current is "ar" and
 * English otherwise, reading the language each time it runs.
 */
package com.norvenor.seunative

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private object NewChatDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = if (AppLang.current == "ar") "محادثة جديدة" else "New chat"
    }
}
