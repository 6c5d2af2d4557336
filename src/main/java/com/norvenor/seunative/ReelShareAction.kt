/*
 * No-argument callback that hands the bound item itself to onShare.
 */
package com.norvenor.seunative

internal class ReelShareAction(
    private val onShare: (ReelItem) -> Unit,
    private val item: ReelItem,
) : () -> Unit {
    override fun invoke() {
        onShare(item)
    }
}
