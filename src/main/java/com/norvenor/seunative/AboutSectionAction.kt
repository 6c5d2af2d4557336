/*
 * Click handler that sets the shared section state to the value about.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class AboutSectionAction(
    private val sectionDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        sectionDelegate.value = "about"
    }
}
