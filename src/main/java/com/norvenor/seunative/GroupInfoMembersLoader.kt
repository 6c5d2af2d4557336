/*
 * Loads a chat's members from chat_members as GroupMember values.
 */
package com.norvenor.seunative

// محمّل أعضاء المجموعة (معرّف + دور)
val gcMembersLoader = GroupInfoMembersLoader@{
        chatId: String ->
    Sb.get("chat_members", GroupLogic.membersQuery(chatId))
        .map { GroupMember(str(it, "user_id"), str(it, "role")) }
}
