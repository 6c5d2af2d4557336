/*
 * No-argument callback that passes item.id, not authorId, to onOpenComments.
 */
package com.norvenor.seunative

internal class ReelCommentsAction(
    private val onOpenComments: (String) -> Unit,
    private val item: ReelItem,
) : () -> Unit {
    override fun invoke() {
        onOpenComments(item.id)
    }
}
