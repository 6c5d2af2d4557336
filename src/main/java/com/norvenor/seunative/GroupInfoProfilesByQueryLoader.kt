/*
 * Runs a caller-built query string against profiles_public, mapping rows with toPerson.
 */
package com.norvenor.seunative

// محمّل بروفايلات بشرط بحث
val gcProfilesByQuery = GroupInfoProfilesByQueryLoader@{
        q: String -> Sb.get("profiles_public", q).map { it.toPerson() }
}
