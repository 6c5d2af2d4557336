/*
 * Shows editable profile fields bound to state the caller owns, with a save button that launches a
 * coroutine on scope. The coroutine builds a JSON body from the trimmed fields and passes it to
 * Sb.patch for the "profiles" rows filtered by id=eq.uid. It then hands onMe a merged copy of me
 * and leaves edit mode.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
private fun ColumnScope.ProfileSectionContent(
    fn: MutableState<String>,
    col: MutableState<String>,
    maj: MutableState<String>,
    age: MutableState<String>,
    err: MutableState<String>,
    scope: CoroutineScope,
    me: JSONObject,
    onMe: (JSONObject) -> Unit,
    uid: String,
    edit: MutableState<Boolean>
) {
    Field(
        fn.value,
        { fn.value = it },
        "الاسم"
    )

    Field(
        col.value,
        { col.value = it },
        "الكلية"
    )

    Field(
        maj.value,
        { maj.value = it },
        "التخصص"
    )

    // Non-digits are dropped before the cut, so typing "4a57" stores "45". That is why the later
    // toInt only ever sees one or two digits.
    Field(
        age.value,
        {
            // Keep at most two digits
            age.value =
                it.filter(Char::isDigit).take(2)
        },
        "السن"
    )

    ErrorLine(err.value)

    PrimaryButton("حفظ") {
        scope.launch {
            try {
                val o =
                    JSONObject()
                        .put(
                            "full_name",
                            fn.value.trim()
                        )
                        .put(
                            "college",
                            col.value.trim()
                        )
                        .put(
                            "major",
                            maj.value.trim()
                        )

                // A blank age is left out of the body, so the patch does not send age and the
                // local copy keeps its previous age.
                if (age.value.isNotBlank()) {
                    o.put(
                        "age",
                        age.value.toInt()
                    )
                }

                // The merge, onMe and the state resets below run only if this call returns without
                // throwing.
                io {
                    Sb
                        .patch(
                            "profiles",
                            "id=eq.$uid",
                            o
                        )
                }

                // Merge the saved fields into a copy of the current profile
                val local =
                    JSONObject(
                        me.toString()
                    )

                // Only the keys that were sent overwrite the copy. Other fields of me carry over,
                // and me itself is never modified.
                o.keys().forEach {
                    local.put(
                        it,
                        o.get(it)
                    )
                }

                onMe(local)
                // Leaving edit mode and clearing the error happen only after a successful save. On
                // failure edit stays true and the typed values remain.
                edit.value = false
                err.value = ""

            } catch (e: Exception) {
                // Any exception from the patch call lands here and shows this message.
                err.value =
                    "تعذر الحفظ"
            }
        }
    }
}
