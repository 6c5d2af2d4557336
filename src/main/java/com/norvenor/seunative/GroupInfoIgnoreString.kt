/*
 * Provides a string callback whose body does nothing with its argument.
 */
package com.norvenor.seunative

val gcIgnoreStr: (String) -> Unit =
    {}
