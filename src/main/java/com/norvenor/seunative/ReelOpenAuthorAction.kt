/*
 * No-argument callback that passes item.authorId to onOpenAuthor when invoked.
 */
package com.norvenor.seunative

internal class ReelOpenAuthorAction(
    private val onOpenAuthor: (String) -> Unit,
    private val item: ReelItem,
) : () -> Unit {
    override fun invoke() {
        onOpenAuthor(item.authorId)
    }
}
