/*
 * Writes Sb.uid into p as "id", changing p in place, then inserts p into profiles.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class InsertProfileAction(private val p: JSONObject) : () -> JSONObject {
    override fun invoke() : JSONObject { p.put("id", Sb.uid); return Sb.insert("profiles", p) }
}
