/*
 * A singleton three-String callback that ignores its arguments and does nothing.
 */
package com.norvenor.seunative

internal object UserProfileScreenNoOp : (String, String, String) -> Unit {
    override fun invoke(p1: String, p2: String, p3: String) {
    }
}
