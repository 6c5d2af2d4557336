/*
 * Sends the given JSON to the create_access_code RPC through Sb.rpc and returns its string result.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class CreateAccessCodeCall(private val access: JSONObject) : () -> String {
  override fun invoke(): String = Sb.rpc("create_access_code", access)
}
