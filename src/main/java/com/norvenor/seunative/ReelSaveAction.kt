/*
 * No-argument callback that hands the bound item itself to onSave.
 */
package com.norvenor.seunative

internal class ReelSaveAction(
    private val onSave: (ReelItem) -> Unit,
    private val item: ReelItem,
) : () -> Unit {
    override fun invoke() {
        onSave(item)
    }
}
