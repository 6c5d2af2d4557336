/*
 * Turns a JSON row into its full JSON text, so a change in any field yields different text.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object ChatListSignature : (JSONObject) -> CharSequence {
    override fun invoke(o: JSONObject): CharSequence {
        return o.toString()
    }
}
