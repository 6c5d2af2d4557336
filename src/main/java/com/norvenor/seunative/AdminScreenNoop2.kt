/*
 * No-argument action whose invoke body is empty, so calling it does nothing.
 */
package com.norvenor.seunative

object AdminScreenNoop2 : () -> Unit {
    override fun invoke() {
    }
}
