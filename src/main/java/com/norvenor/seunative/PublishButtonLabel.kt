/*
 * Shows the publish button's text, picking one of two fixed strings by the current value of
 * composeBusyState.
 */
package com.norvenor.seunative

import androidx.compose.runtime.Composable

class PublishButtonLabel(private val composeBusyState: androidx.compose.runtime.MutableState<Boolean>) {
    @Composable
    fun invoke(rowScope: androidx.compose.foundation.layout.RowScope) {
                        // Reads composeBusyState.value directly so the label updates on every recomposition.
                        Text(if (composeBusyState.value) "جارٍ النشر..." else "نشر")
    }
}
