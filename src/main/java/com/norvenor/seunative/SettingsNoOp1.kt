/*
 * An action object that does nothing, for any place that needs a () -> Unit.
 */
package com.norvenor.seunative

internal object SettingsNoOp1 : () -> Unit {
    override fun invoke() {
    }
}
