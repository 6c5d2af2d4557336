/*
 * Function object that ignores its argument and always returns null.
 */
package com.norvenor.seunative

object AdminPaymentNoKey : (Any) -> Any? {
    override fun invoke(item: Any): Nothing? = null
}
