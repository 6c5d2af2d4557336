/*
 * Reads a JSON object's id entry through str and returns the result untyped.
 */
package com.norvenor.seunative

import org.json.JSONObject

object LibraryIdOf : (JSONObject) -> Any? {
    override fun invoke(it: JSONObject): Any? = str(it, "id")
}
