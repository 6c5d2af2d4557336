/*
 * Returns the result of Sb.rpc called with the name mark_delivered.
 */
package com.norvenor.seunative

internal object MarkDeliveredRpc : Function0<String> {
    override operator fun invoke(): String = Sb.rpc("mark_delivered")
}
