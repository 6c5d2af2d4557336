/*
 * A singleton () -> Unit whose invoke has an empty body, so calling it has no effect.
 */
package com.norvenor.seunative

internal object SettingsNoOp3 : () -> Unit {
    override fun invoke() {
    }
}
