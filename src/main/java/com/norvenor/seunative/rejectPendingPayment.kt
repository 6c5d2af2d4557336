/*
 * Marks x.id as busy while RejectPayment runs through io, bumping tick only on success.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun rejectPendingPayment(
    x: PendingUi,
    busy: MutableState<String>,
    tick: MutableIntState
) {
    busy.value = x.id
    try {
        io(RejectPayment(x))
        // Reached only when io returns, so a caught failure leaves tick unchanged.
        tick.intValue = tick.intValue + 1
    } catch (e: Exception) {
        // failures are ignored; the busy flag is cleared below
    }
    // Runs after both paths, but a Throwable that is not an Exception escapes the catch and skips
    // this reset.
    busy.value = ""
}
