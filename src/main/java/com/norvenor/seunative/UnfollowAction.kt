/*
 * On invoke, deletes the follows rows that match follower myId and followee userId through
 * Sb.delete.
 */
package com.norvenor.seunative

internal class UnfollowAction(
    private val myId: String,
    private val userId: String,
) : () -> Unit {

    override fun invoke() {
        Sb.delete("follows", "follower=eq.$myId&followee=eq.$userId")
    }
}
