/*
 * An exception that carries a message plus an integer code, which defaults to 0.
 */
package com.norvenor.seunative

class ApiError(message: String, val code: Int = 0) : Exception(message)

/** The text shown for a refused call: the server's message, or a general one when it has none. */
fun friendly(e: ApiError): String = e.message?.takeIf { it.isNotBlank() } ?: "تعذر الاتصال بالخادم"
