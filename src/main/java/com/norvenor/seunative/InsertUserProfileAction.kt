/*
 * Inserts prof into profiles unchanged and returns the result of Sb.insert.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class InsertUserProfileAction(private val prof: JSONObject) : () -> JSONObject {
    override fun invoke() : JSONObject = Sb.insert("profiles", prof)
}
