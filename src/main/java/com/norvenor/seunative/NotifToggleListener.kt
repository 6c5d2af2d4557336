/*
 * Mirrors the notification switch into UI state and saves it under the notif preference key.
 */
package com.norvenor.seunative

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

internal class NotifToggleListener(
    private val prefs: SharedPreferences,
    private val notifOnDelegate: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        notifOnDelegate.value = enabled
        // apply() writes to disk in the background without blocking the caller.
        prefs.edit().putBoolean("notif", enabled).apply()
    }
}
