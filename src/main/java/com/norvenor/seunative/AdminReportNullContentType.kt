/*
 * Content-type callback that returns null for every item, whatever it is given.
 */
package com.norvenor.seunative

object AdminReportNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
