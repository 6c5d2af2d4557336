/*
 * Validates a profile form held in Compose states, builds a JSON profile and saves it from a
 * coroutine, reporting failures through the error state. Invoking the instance clears the old
 * error, sets busy, and launches the work. onDone receives the saved object only when the save
 * call returns without throwing. The busy flag is cleared after success and after either caught
 * failure.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class ProfileSetupSubmit(
    private val unState: MutableState<String>,
    private val phState: MutableState<String>,
    private val fnState: MutableState<String>,
    private val colState: MutableState<String>,
    private val majState: MutableState<String>,
    private val ageState: MutableState<String>,
    private val errState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val onDone: (JSONObject) -> Unit,
) : () -> Unit {
    override fun invoke() {
        errState.value = ""
        busyState.value = true
        scope.launch {
            try {
                // The username is trimmed before matching, so surrounding spaces are accepted. It
                // must then be 3 to 24 ASCII letters, digits, underscores or dots: "a.b" passes,
                // "ab" fails.
                if (!Regex("""^[A-Za-z0-9_.]{3,24}$""").matches(unState.value.trim()))
                    throw ApiError("اسم المستخدم: 3 إلى 24 حرفًا إنجليزيًا أو أرقام")
                val ph = normPhone(phState.value)
                    ?: throw ApiError("اكتب رقم موبايل مصري صحيح")
                val obj = JSONObject()
                    .put("id", Sb.uid)
                    .put("full_name", fnState.value.trim())
                    .put("username", unState.value.trim())
                    .put("college", colState.value.trim())
                    .put("major", majState.value.trim())
                    .put("phone", ph)
                // This check reads the raw values, so a college or major made only of spaces is
                // rejected here even though its trimmed form was already put in the object.
                if (colState.value.isBlank() || majState.value.isBlank())
                    throw ApiError("أكمل كل الحقول")
                // Age is optional, and a blank value leaves the key out of the object.
                if (ageState.value.isNotBlank())
                    obj.put("age", ageState.value.toInt())
                // The shell gets the row the server stored (with its role), not the one sent.
                onDone(io(InsertUserProfileAction(obj)))
            } catch (e: ApiError) {
                // ApiError messages are passed through friendly; every other exception shows one
                // fixed connection message instead.
                errState.value = friendly(e)
            } catch (e: Exception) {
                errState.value = "تعذر الاتصال بالخادم"
            }
            busyState.value = false
        }
    }
}
