/*
 * No-argument callback that hands the bound item itself to onLike.
 */
package com.norvenor.seunative

internal class ReelLikeAction(
    private val onLike: (ReelItem) -> Unit,
    private val item: ReelItem,
) : () -> Unit {
    override fun invoke() {
        onLike(item)
    }
}
