/*
 * Converts a JSONObject to its toString JSON text as a CharSequence.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object JsonToCharSequence : (JSONObject) -> CharSequence {
    override operator fun invoke(it: JSONObject): CharSequence = it.toString()
}
