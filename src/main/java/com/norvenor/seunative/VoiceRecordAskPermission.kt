/*
 * Callback that takes a Boolean and does nothing with it.
 */
package com.norvenor.seunative

internal val VoiceRecordAskPermission: (Boolean) -> Unit = {}
