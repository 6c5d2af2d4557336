/*
 * Click handler that passes the reel item's authorId to the open-author callback.
 */
package com.norvenor.seunative

internal class ReelsAuthorClick(private val onOpenAuthor: (String) -> Unit, private val r: ReelItem) : () -> Unit {
    override operator fun invoke() { onOpenAuthor(r.authorId) }
}
