/*
 * An exception that carries a message plus an integer code, which defaults to 0.
 */
package com.norvenor.seunative

class ApiError(message: String, val code: Int = 0) : Exception(message)
