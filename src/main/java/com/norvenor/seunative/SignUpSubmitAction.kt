/*
 * Validates the sign-up form, builds a JSON metadata object from the trimmed fields, then runs the
 * sign-up request and branches on its string result. Every input and output is a Compose state
 * holder shared with the screen. The method reads the current field values and writes mode, error,
 * pending, code and the countdown back. Any validation failure throws ApiError before a request is
 * made.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

// SignUpSubmitAction — يتحقق من حقول التسجيل ثم ينشئ الحساب.
internal class SignUpSubmitAction(
    private val onDone: () -> Unit,
    private val fullName: MutableState<String>,
    private val username: MutableState<String>,
    private val college: MutableState<String>,
    private val major: MutableState<String>,
    private val phone: MutableState<String>,
    private val password: MutableState<String>,
    private val age: MutableState<String>,
    private val email: MutableState<String>,
    private val error: MutableState<String>,
    private val mode: MutableState<String>,
    private val pending: MutableState<JSONObject?>,
    private val code: MutableState<String>,
    private val resendIn: MutableIntState,
) {
    suspend operator fun invoke() {
        // Only these four fields are checked for blanks here. Phone and password have their own
        // checks below, and age is optional.
        if (fullName.value.isBlank() || username.value.isBlank() ||
            college.value.isBlank() || major.value.isBlank()) {
            throw ApiError("أكمل كل الحقول")
        }
        // The username is trimmed before matching, so " ali_1 " passes, while "ab" or any name
        // with non-ASCII letters fails.
        if (!Regex("^[A-Za-z0-9_.]{3,24}$").matches(username.value.trim()))
            throw ApiError("اسم المستخدم: 3 إلى 24 حرفًا إنجليزيًا أو أرقام")
        // A null from normPhone rejects the number. Its normalized result, not the raw input, is
        // what goes into meta.
        val p = normPhone(phone.value)
            ?: throw ApiError("اكتب رقم موبايل مصري صحيح")
        if (password.value.length < 8) throw ApiError("كلمة المرور 8 أحرف على الأقل")
        val meta = JSONObject()
            .put("full_name", fullName.value.trim())
            .put("username", username.value.trim())
            .put("college", college.value.trim())
            .put("major", major.value.trim())
            .put("phone", p)
        // Age is added as an integer, and only when something was typed.
        if (age.value.isNotBlank()) meta.put("age", age.value.toInt())
        val res = io(SignUpRequest(email, password))
        // "session" saves the metadata first and only then calls onDone.
        if (res == "session") {
            io(SignUpInsertProfile(meta))
            onDone()
        } else if (res == "exists") {
            error.value = "هذا البريد مسجل بالفعل. سجل دخولك، أو اضغط نسيت كلمة المرور لو نسيتها"
            mode.value = "login"
        } else {
            // ينتظر تأكيد الإيميل → نقفل بـ OTP
            pending.value = meta; mode.value = "otp"
            code.value = ""; resendIn.intValue = 60
        }
    }
}
