/*
 * Wraps a back-navigation lambda so that invoking this object just calls it.
 */
package com.norvenor.seunative

private class OnBackAction(
    private val onBack: () -> Unit,
) : () -> Unit {
    override operator fun invoke() = onBack()
}
