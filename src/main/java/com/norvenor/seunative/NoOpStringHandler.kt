/*
 * Single shared callback for string inputs that ignores every value it receives.
 */
package com.norvenor.seunative

object NoOpStringHandler : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
