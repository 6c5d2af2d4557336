/*
 * Loads profiles_public rows for a list of user IDs and converts each with toPerson.
 */
package com.norvenor.seunative

// محمّل صفوف البروفايلات لقائمة من الـIDs
val gcProfilesLoader = GroupInfoProfilesLoader@{
        ids: List<String> ->
    Sb.get("profiles_public", GroupLogic.profilesQuery(ids)).map { it.toPerson() }
}
