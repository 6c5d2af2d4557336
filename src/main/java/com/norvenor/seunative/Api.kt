/*
 * Small helpers for JSON arrays and null-aware string reads, UTF-8 URL encoding, and running
 * blocking work off the caller's thread.
 */
package com.norvenor.seunative

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.objs(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

// JSONObject.optString returns the literal string "null" when the JSON value is JSON null;
// treat JSON null as absent.
fun JSONObject.str(k: String): String =
    if (isNull(k)) "" else optString(k, "")

/** The same read as [JSONObject.str], for callers that pass the object. */
@JvmName("strOf")
fun str(o: JSONObject, k: String): String = o.str(k)

fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

@JvmName("encString")
fun String.enc(): String = enc(this)

/**
 * Suspends the caller while f runs on the IO dispatcher, then resumes with its result or
 * exception.
 */
suspend fun <T> io(f: () -> T): T = withContext(Dispatchers.IO) { f() }
