/*
 * Stores every edit unchanged in the shared password state. Spaces are never trimmed, so they
 * count toward the eight-character minimum.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// PasswordChange — onValueChange للحقل "كلمة المرور".
internal class PasswordChange(
    private val password: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        password.value = value
    }
}
