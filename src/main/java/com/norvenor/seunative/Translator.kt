/*
 * Translates displayed text in three tries: an exact dictionary match on the trimmed text, then
 * "$" placeholder keys as anchored regexes, then a known leading phrase plus the remainder
 * translated on its own. Text without Arabic skips all three.
 */
package com.norvenor.seunative

/**
 * Swaps rendered strings that contain Arabic for their dictionary
 * translation. Strings that are not found pass through untouched.
 */
class Translator(private val dict: Map<String, String>) {

    private val arabic = Regex("[\\u0600-\\u06FF]")

    // Literal keys that may match as a leading phrase, longest first.
    private val keys: List<String> = dict.keys.filter { '$' !in it && it.length >= 8 }
        .sortedByDescending { it.length }

    // Keys with a "$" placeholder, as anchored regexes that capture the
    // placeholder text, longest first.
    private val pats: List<Pair<Regex, String>> = dict.keys.filter { '$' in it }
        .sortedByDescending { it.length }
        .map {
            // Escaping keeps "." or "(" literal, while "$" stays unescaped so it can become a lazy
            // group, e.g. "Total: $" becomes "Total: (.+?)".
            val pat = escape(it).replace("$", "(.+?)")
            Regex("^$pat$") to dict.getValue(it)
        }

    private fun escape(k: String): String = buildString {
        for (c in k) {
            if (c in ".*+?^{}()|[]\\") append('\\')
            append(c)
        }
    }

    /** Trims outer whitespace, including U+00A0 and U+FEFF. */
    private fun trimOuter(s: String): String {
        fun isSp(c: Char) = c.isWhitespace() || c == '\u00A0' || c == '\uFEFF'
        var a = 0; var b = s.length - 1
        while (a <= b && isSp(s[a])) a++
        while (b >= a && isSp(s[b])) b--
        return s.substring(a, b + 1)
    }

    /** Translate one rendered string; untouched if not found. */
    fun tr(s: String): String {
        val key = trimOuter(s)
        if (key.isEmpty() || !arabic.containsMatchIn(key)) return s

        // Lookup uses the trimmed key, but replaceFirst works on the original, so surrounding
        // whitespace survives.
        dict[key]?.let { return s.replaceFirst(key, it) }

        for ((re, tmpl) in pats) {
            val m = re.find(key) ?: continue
            val filled = tmpl.replace("$", m.groupValues[1])
            return s.replaceFirst(key, filled)
        }

        // A known phrase at the start: translate it, and the rest on its own.
        for (k in keys) {
            // A space or colon must follow the phrase, so a key that is only the start of a longer
            // word does not match.
            if (key.startsWith("$k ") || key.startsWith("$k:")) {
                val head = dict.getValue(k)
                // A colon stays after the translated phrase. The remainder is shorter, so the
                // recursion ends; untranslatable remainders return as is.
                val colon = if (key[k.length] == ':') ":" else ""
                val tail = trimOuter(tr(key.substring(k.length + colon.length)))
                return s.replaceFirst(key, "$head$colon $tail")
            }
        }
        return s
    }
}
