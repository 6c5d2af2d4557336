/*
 * Each invoke calls Sb.delete on post_likes with a filter that matches both the post id and uid.
 */
package com.norvenor.seunative

/** Removes the current user's like from a post. */
internal class UnlikePost(private val id: String, private val uid: String) : () -> Unit {
  override fun invoke() {
    Sb.delete("post_likes", "post_id=eq." + id + "&user_id=eq." + uid)
    }
}
