/*
 * Stateless callback that does nothing, used where a handler needs no action.
 */
package com.norvenor.seunative

internal object UserProfileContentNoOp1 : () -> Unit { override fun invoke() { } }
