/*
 * An action object that does nothing when invoked, usable as a () -> Unit callback.
 */
package com.norvenor.seunative

internal object SettingsNoOp2 : () -> Unit {
    override fun invoke() {
    }
}
