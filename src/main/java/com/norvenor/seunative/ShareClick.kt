/*
 * Clears the menu flag first, so the menu is closed, then runs the share callback.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ShareClick(private val onShare: () -> Unit, private val menu: MutableState<Boolean>) : () -> Unit { override fun invoke() { menu.value = false; onShare() } }
