/*
 * Returns the result of Sb.rpc called with the name mark_delivered.
 */
package com.norvenor.seunative

internal object MarkDeliveredRpc : () -> String {
    override operator fun invoke(): String = Sb.rpc("mark_delivered")
}
