/*
 * Supplies a function that returns null for any item it receives.
 */
package com.norvenor.seunative

/** القيمة الافتراضية: null لكل عنصر. */
object AdminStaffDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
