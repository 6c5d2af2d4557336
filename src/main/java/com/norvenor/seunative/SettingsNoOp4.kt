/*
 * An action object that does nothing, passed wherever a no-argument Unit function is expected.
 */
package com.norvenor.seunative

internal object SettingsNoOp4 : () -> Unit {
    override fun invoke() {
    }
}
