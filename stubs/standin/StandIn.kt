/*
 * Backend stand-in for tests and the start: a small in-process HTTP server (JDK HttpServer on 127.0.0.1)
 * that answers the Supabase-style calls the app makes: /auth/v1 (Auth.kt), /rest/v1 tables and RPCs
 * (Db.kt, here) and /storage/v1 (Storage.kt). All state sits behind one lock; every request is handled
 * whole while holding it.
 */
package standin

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Thrown by rules, hooks and RPCs (and by the stand-in itself): answered as [status] with {"message", "code"}. */
class ApiException(val status: Int, message: String, val code: String = "P0001") : Exception(message)

/** One RPC call: [uid] is the caller from the bearer token (null for anon), [args] the JSON body. */
class RpcCall(val uid: String?, val args: JSONObject, val standIn: StandIn)

class StandIn(val port: Int, val anonKey: String) {
    internal val lock = Any()
    val db = Db(lock)
    val auth = Auth(lock)
    val storage = Storage(lock)
    private val rpcs = HashMap<String, (RpcCall) -> Any?>()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    fun start(): StandIn {
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "standin-$port").apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { ex -> serve(ex) }
        s.executor = pool
        // The JDK's dispatcher thread inherits the daemon flag of the thread that starts the server.
        Thread { s.start() }.apply { isDaemon = true; start(); join() }
        server = s
        this.pool = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    fun rpc(name: String, f: (RpcCall) -> Any?) = synchronized(lock) { rpcs[name] = f }

    fun rule(table: String, visible: (uid: String?, row: JSONObject) -> Boolean) =
        synchronized(lock) { db.rules.getOrPut(table) { mutableListOf() }.add(visible) }

    /** An insert over HTTP into [table] must pass [allowed] for the caller. */
    fun writeRule(table: String, allowed: (uid: String?, row: JSONObject) -> Boolean) =
        synchronized(lock) { db.writes.getOrPut(table) { mutableListOf() }.add(allowed) }

    fun defaults(table: String, f: (JSONObject) -> Unit) =
        synchronized(lock) { db.defaults.getOrPut(table) { mutableListOf() }.add(f) }

    /** [name] reads and writes the rows of [source]. */
    fun view(name: String, source: String) = synchronized(lock) { db.views[name] = source }

    fun afterInsert(table: String, f: (JSONObject) -> Unit) =
        synchronized(lock) { db.after.getOrPut(table) { mutableListOf() }.add(f) }

    private fun serve(ex: HttpExchange) {
        val resp = try {
            val body = ex.requestBody.readBytes()
            synchronized(lock) { route(ex, body) }
        } catch (e: ApiException) {
            Resp.error(e.status, e.message ?: "", e.code)
        } catch (e: JSONException) {
            Resp.error(400, "Invalid JSON: ${e.message}", "PGRST102")
        } catch (e: Exception) {
            Resp.error(500, e.toString(), "internal_error")
        }
        try {
            val bytes = resp.body
            if (bytes != null) ex.responseHeaders.set("Content-Type", resp.type)
            ex.sendResponseHeaders(resp.status, if (bytes == null || bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes != null && bytes.isNotEmpty()) ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange, body: ByteArray): Resp {
        val h = ex.requestHeaders
        // HttpURLConnection cannot send PATCH; such clients may POST with this header instead.
        val method = (h.getFirst("X-HTTP-Method-Override") ?: ex.requestMethod).uppercase(Locale.ROOT)
        val seg = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) }
        val params = parseQuery(ex.requestURI.rawQuery)
        val area = seg.getOrNull(0)
        // Public objects and signed URLs are fetched by image loaders without any headers.
        val open = method == "GET" && area == "storage" && seg.getOrNull(3) in setOf("public", "sign")
        if (!open && h.getFirst("apikey") != anonKey) throw ApiException(401, "Invalid API key", "invalid_api_key")
        val bearer = h.getFirst("Authorization")?.removePrefix("Bearer ")
        val needsLiveToken = !open && (area == "rest" || area == "storage" || (area == "auth" && seg.getOrNull(2) == "user"))
        var uid: String? = null
        if (bearer != null && bearer.isNotEmpty() && bearer != anonKey) {
            uid = auth.uidOf(bearer)
            if (uid == null && needsLiveToken) throw ApiException(401, "JWT expired", "bad_jwt")
        }
        val req = Req(method, seg, params, h, body, uid, bearer)
        val v1 = seg.getOrNull(1) == "v1"
        return when {
            area == "auth" && v1 && seg.size == 3 -> auth.handle(req)
            area == "rest" && v1 && seg.size == 4 && seg[2] == "rpc" -> callRpc(seg[3], req)
            area == "rest" && v1 && seg.size == 3 -> db.handle(req)
            area == "storage" && v1 && seg.size >= 4 && seg[2] == "object" -> storage.handle(req)
            else -> throw ApiException(404, "Not found: ${ex.requestURI.path}", "not_found")
        }
    }

    private fun callRpc(name: String, req: Req): Resp {
        val f = rpcs[name] ?: throw ApiException(404, "function $name not found", "PGRST202")
        if (req.method != "POST") throw ApiException(405, "Method not allowed", "method_not_allowed")
        return Resp.json(200, f(RpcCall(req.uid, req.json(), this)))
    }
}

/** A request as the handlers see it: decoded path segments, decoded query pairs, the caller's uid. */
internal class Req(
    val method: String,
    val seg: List<String>,
    val params: List<Pair<String, String>>,
    private val headers: Headers,
    val body: ByteArray,
    val uid: String?,
    val bearer: String?,
) {
    fun param(name: String) = params.lastOrNull { it.first == name }?.second
    fun header(name: String): String? = headers.getFirst(name)
    fun prefer(what: String) = header("Prefer")?.contains(what) == true
    fun json(): JSONObject = String(body, Charsets.UTF_8).let { if (it.isBlank()) JSONObject() else JSONObject(it) }
    fun user(): String = uid ?: throw ApiException(401, "Auth session missing!", "session_missing")
}

internal class Resp(val status: Int, val body: ByteArray?, val type: String = JSON_TYPE) {
    companion object {
        const val JSON_TYPE = "application/json; charset=utf-8"
        fun json(status: Int, x: Any?) = Resp(status, jsonText(x).toByteArray(Charsets.UTF_8))
        fun empty(status: Int) = Resp(status, null)
        fun error(status: Int, message: String, code: String) = json(
            status,
            JSONObject().put("message", message).put("msg", message).put("error_description", message).put("code", code),
        )
    }
}

/** JSON text of an RPC result or an answer: objects and arrays as they are, lists and maps wrapped, scalars as JSON. */
internal fun jsonText(x: Any?): String = when (val w = if (x == null || x == Unit) JSONObject.NULL else JSONObject.wrap(x)) {
    null, JSONObject.NULL -> "null"
    is JSONObject, is JSONArray -> w.toString()
    is String -> JSONObject.quote(w)
    is Number -> JSONObject.numberToString(w)
    is Boolean -> w.toString()
    else -> JSONObject.quote(w.toString())
}

internal fun isNull(v: Any?) = v == null || v == JSONObject.NULL

/** A row value as text (numbers the way JSON writes them), "" for null. */
internal fun str(v: Any?): String = when {
    isNull(v) -> ""
    v is Number -> JSONObject.numberToString(v)
    else -> v.toString()
}

internal fun JSONObject.str(key: String) = str(opt(key))

private val random = SecureRandom()
internal fun randomToken(): String {
    val b = ByteArray(24).also { random.nextBytes(it) }
    return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b)
}

internal fun randomCode() = random.nextInt(1_000_000).toString().padStart(6, '0')

private val iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).withZone(ZoneOffset.UTC)
internal fun isoNow(): String = iso.format(Instant.now())

/** Percent-decodes (UTF-8); in a query "+" is a space; a "%" not followed by two hex digits stays as it is. */
internal fun decode(s: String, query: Boolean = false): String {
    val out = StringBuilder()
    val bytes = ByteArrayOutputStream()
    var i = 0
    while (i < s.length) {
        val hex = if (s[i] == '%' && i + 2 < s.length) hexByte(s[i + 1], s[i + 2]) else -1
        if (hex >= 0) {
            bytes.write(hex)
            i += 3
        } else {
            if (bytes.size() > 0) out.append(bytes.toString("UTF-8")).also { bytes.reset() }
            out.append(if (query && s[i] == '+') ' ' else s[i]); i++
        }
    }
    if (bytes.size() > 0) out.append(bytes.toString("UTF-8"))
    return out.toString()
}

private fun hexByte(a: Char, b: Char): Int {
    val hi = Character.digit(a, 16)
    val lo = Character.digit(b, 16)
    return if (hi < 0 || lo < 0) -1 else hi * 16 + lo
}

/** The query string as decoded (name, value) pairs, in order; repeated names are kept. */
internal fun parseQuery(raw: String?): List<Pair<String, String>> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
        val eq = it.indexOf('=')
        if (eq < 0) decode(it, true) to "" else decode(it.substring(0, eq), true) to decode(it.substring(eq + 1), true)
    }

/** One path segment for a URL: percent-encoded, spaces as %20. */
internal fun encodeSegment(s: String): String = URLEncoder.encode(s, "UTF-8").replace("+", "%20")
