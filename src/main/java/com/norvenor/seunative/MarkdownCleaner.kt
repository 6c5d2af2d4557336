/*
 * Removes a leading heading's hashes and turns a leading * or - bullet into •.
 */
package com.norvenor.seunative

internal object MarkdownCleaner : (String) -> CharSequence { override fun invoke(value: String): CharSequence {
    val noHash = value.replace(Regex("^\\s{0,3}#{1,6}\\s+"), "")
    // $1 keeps the bullet's indent; "  - a" becomes "  • a".
    return noHash.replace(Regex("^(\\s*)[*-]\\s+"), "$1• ")
} }
