/*
 * Wraps the supplied support callback so it can be passed as a click handler.
 */
package com.norvenor.seunative

internal class SupportClickAction(
    private val openSupport: () -> Unit
) : () -> Unit {
    override fun invoke() = openSupport()
}
