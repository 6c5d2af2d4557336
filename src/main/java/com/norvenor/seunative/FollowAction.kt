/*
 * On invoke, inserts a follows row with myId as follower and userId as followee through Sb.insert.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class FollowAction(
    private val myId: String,
    private val userId: String,
) : () -> JSONObject {

    override fun invoke(): JSONObject = Sb.insert(
        "follows",
        JSONObject().put("follower", myId).put("followee", userId),
    )
}
