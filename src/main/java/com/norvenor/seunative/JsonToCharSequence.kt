/*
 * Converts a JSONObject to its toString JSON text as a CharSequence.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object JsonToCharSequence : Function1<JSONObject, CharSequence> {
    override operator fun invoke(it: JSONObject): CharSequence = it.toString()
}
