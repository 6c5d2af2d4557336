/*
 * Wraps the onPersonalInfo callback in a class and calls it unchanged each time it is invoked.
 */
package com.norvenor.seunative

internal class OpenPersonalInfo(
    private val onPersonalInfo: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onPersonalInfo()
    }
}
