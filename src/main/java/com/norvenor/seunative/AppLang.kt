/*
 * Holds the UI language as Compose state and persists it in SharedPreferences. init restores the
 * saved code at startup, and apply saves a new one and switches to it. Both go through load, which
 * normalizes the code, builds a Translator from the asset dictionary (or none), and then updates
 * the state. tr and layoutDirection read that state, so composables that call them recompose when
 * the language changes.
 */
package com.norvenor.seunative

import android.content.Context
import android.util.JsonReader
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.LayoutDirection
import java.io.BufferedReader
import java.io.InputStreamReader

/** App UI language. Persists the choice and loads the matching dictionary from assets. */
object AppLang {
    private const val PREFS = "seu_lang"
    private const val KEY = "lang"

    // Arabic = source (no dict, text returned as-is).
    val codes = listOf("ar", "en", "de", "it", "tr")
    val nativeNames = mapOf("ar" to "العربية", "en" to "English", "de" to "Deutsch", "it" to "Italiano", "tr" to "Türkçe")

    /**
     * Stays "en" until init or apply runs, so text before init is looked up in no dictionary and
     * returned unchanged.
     */
    private val currentState = mutableStateOf("en")
    val current: String get() = currentState.value

    /** Returns [code] if it is a supported language, otherwise "en". */
    fun normalize(code: String?): String = if (code == null || code !in codes) "en" else code

    fun init(context: Context) {
        // A saved code that is no longer in codes falls back to "en" through normalize inside
        // load.
        val code = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "en")
        load(context, code)
    }

    fun apply(context: Context, code: String) {
        val safe = normalize(code)
        // The normalized value is what gets stored, so apply(context, "fr") saves and loads "en";
        // the edit is written asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, safe).apply()
        load(context, safe)
    }

    // Loads a language without persisting the choice; used by tests.
    internal fun loadForTest(context: Context, code: String?) {
        load(context, code)
    }

    private fun load(context: Context, code: String?) {
        val c = normalize(code)
        // Any failure opening or parsing the dictionary leaves translator null, so tr passes text
        // through while current still switches.
        translator = if (c == "ar") null else try {
            Translator(readDict(context, c))
        } catch (e: Exception) {
            null
        }
        currentState.value = c
    }

    private var translator: Translator? = null

    // Streamed with JsonReader instead of reading the whole file at once.
    private fun readDict(context: Context, code: String): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        BufferedReader(InputStreamReader(context.assets.open("lang/$code.json"), Charsets.UTF_8), 8192).use { br ->
            JsonReader(br).use { r ->
                r.beginObject()
                // nextString throws on a non-string value, which aborts the whole dictionary; a
                // repeated key keeps its last value.
                while (r.hasNext()) out[r.nextName()] = r.nextString()
                r.endObject()
            }
        }
        return out
    }

    /** Translates [text] with the loaded dictionary; Arabic and missing entries return [text] unchanged. */
    fun tr(text: String): String {
        if (current == "ar") return text
        return translator?.tr(text) ?: text
    }

    fun layoutDirection(): LayoutDirection =
        if (current == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr
}
