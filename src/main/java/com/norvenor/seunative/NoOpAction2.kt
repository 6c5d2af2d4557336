/*
 * A callback that does nothing, for places that require a handler.
 */
package com.norvenor.seunative

private object NoOpAction2 : () -> Unit { override fun invoke() {} }
