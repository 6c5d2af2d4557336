/*
 * A no-argument action that, when invoked, sends Sb.patch a body setting avatar_url to url for
 * "profiles" filtered by id=eq.uid.
 */
package com.norvenor.seunative

import org.json.JSONObject

private class AvatarUrlPatch(
    private val uid: String,
    private val url: String
) : () -> Unit {

    override fun invoke() {
        val filter = "id=eq.$uid"
        val payload =
            JSONObject()
                .put(
                    "avatar_url",
                    url
                )

        Sb.patch(
            "profiles",
            filter,
            payload
        )
    }
}
