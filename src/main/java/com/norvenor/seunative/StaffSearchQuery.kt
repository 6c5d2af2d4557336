/*
 * Returns a lambda, so Sb.uid is read and the request sent only when it is invoked; results
 * exclude the current user and stop at 30 rows.
 */
package com.norvenor.seunative

import java.net.URLEncoder
import org.json.JSONObject

// Searches profiles by name when a query is given, otherwise lists admins.
internal fun staffSearchQuery(s: String): () -> List<JSONObject> = {
    val uid = Sb.uid
    val query = if (s.length > 0) {
        val term = ilikeTerm(s)
        "&or=(username.ilike.$term,full_name.ilike.$term)"
    } else {
        "&role=eq.admin"
    }
    Sb.get("profiles_public", "select=*&id=neq.$uid&limit=30$query")
}

// Quotes the search text as a single filter value and percent-encodes it for the query string.
private fun ilikeTerm(s: String): String {
    // Backslashes are escaped before quotes so the added quote escapes aren't doubled.
    val quoted = "\"*" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "*\""
    return URLEncoder.encode(quoted, "UTF-8").replace("+", "%20")
}
