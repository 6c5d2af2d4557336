/*
 * Tags the given profile JSON with Sb.uid as its id, then inserts it into profiles.
 */
package com.norvenor.seunative

import org.json.JSONObject

class SignUpInsertProfile(
    private val prof: JSONObject,
) : () -> JSONObject? {
    override operator fun invoke(): JSONObject {
        // Mutates the caller's object and overwrites any id key already present.
        prof.put("id", Sb.uid)
        return Sb.insert("profiles", prof)
    }
}
