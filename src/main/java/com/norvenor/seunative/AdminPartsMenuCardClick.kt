/*
 * Wraps a callback in a function object, so invoking it calls onClick.
 */
package com.norvenor.seunative

/** يمرّر النقرة إلى onClick. */
class AdminPartsMenuCardClick(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
