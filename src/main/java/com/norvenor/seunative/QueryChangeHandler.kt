/*
 * Text-change callback object that writes each new value straight into query.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class QueryChangeHandler(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        query.value = it
    }
}
