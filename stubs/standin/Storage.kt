/*
 * Backend stand-in for tests and the start: file storage behind /storage/v1/object. Buckets appear on
 * first use; objects keep their bytes and content type. Uploads, deletes, public downloads, and signed
 * URLs whose random tokens expire.
 */
package standin

import org.json.JSONObject

/**
 * Routes each request by method and the path after object to the upload, delete, public, sign and
 * signed-download handlers, which share the in-memory buckets and tokens under the caller's lock.
 */
class Storage internal constructor(private val lock: Any) {
    private class Obj(val bytes: ByteArray, val type: String)
    private class Signed(val bucket: String, val path: String, val until: Long)

    private val buckets = HashMap<String, MutableMap<String, Obj>>()
    private val signed = HashMap<String, Signed>()

    /** The stored bytes of [bucket]/[path], or null. */
    fun bytes(bucket: String, path: String): ByteArray? = synchronized(lock) { buckets[bucket]?.get(path)?.bytes?.copyOf() }

    /** Stores (or replaces) an object directly, e.g. to seed the start. */
    fun put(bucket: String, path: String, bytes: ByteArray, contentType: String = "application/octet-stream") =
        synchronized(lock) { bucket(bucket)[path] = Obj(bytes.copyOf(), contentType) }

    /**
     * Any name gets a bucket on first use, unlike the hosted storage API, which rejects uploads to
     * a bucket not created first.
     */
    private fun bucket(name: String) = buckets.getOrPut(name) { LinkedHashMap() }

    internal fun handle(req: Req): Resp {
        val rest = req.seg.drop(3) // after storage/v1/object
        return when {
            req.method == "GET" && rest[0] == "public" -> download(rest.drop(1))
            req.method == "GET" && rest[0] == "sign" -> signedDownload(req, rest.drop(1))
            req.method == "POST" && rest[0] == "sign" -> sign(req, rest.drop(1))
            req.method == "POST" -> upload(req, rest)
            req.method == "DELETE" -> remove(rest)
            else -> throw ApiException(405, "Method not allowed", "method_not_allowed")
        }
    }

    /** The app always uploads with x-upsert: true, so an upload stores or replaces. */
    private fun upload(req: Req, at: List<String>): Resp {
        val (bucket, path) = split(at)
        bucket(bucket)[path] = Obj(req.body, req.header("Content-Type") ?: "application/octet-stream")
        return Resp.json(200, JSONObject().put("Key", "$bucket/$path"))
    }

    private fun remove(at: List<String>): Resp {
        val (bucket, path) = split(at)
        buckets[bucket]?.remove(path) ?: throw ApiException(404, "Object not found", "not_found")
        return Resp.json(200, JSONObject())
    }

    private fun download(at: List<String>): Resp {
        val (bucket, path) = split(at)
        // Any bucket is served here, unlike the hosted public route, which serves only buckets
        // marked public.
        val o = buckets[bucket]?.get(path) ?: throw ApiException(404, "Object not found", "not_found")
        return Resp(200, o.bytes, o.type)
    }

    private fun sign(req: Req, at: List<String>): Resp {
        req.user()
        val (bucket, path) = split(at)
        if (buckets[bucket]?.get(path) == null) throw ApiException(404, "Object not found", "not_found")
        val seconds = req.json().optLong("expiresIn", 60)
        val token = randomToken()
        signed[token] = Signed(bucket, path, System.currentTimeMillis() + seconds * 1000)
        val url = "/object/sign/" + (listOf(bucket) + path.split('/')).joinToString("/") { encodeSegment(it) } + "?token=$token"
        return Resp.json(200, JSONObject().put("signedURL", url))
    }

    private fun signedDownload(req: Req, at: List<String>): Resp {
        val (bucket, path) = split(at)
        val s = req.param("token")?.let { signed[it] }
        if (s == null || s.bucket != bucket || s.path != path) throw ApiException(400, "Invalid signature", "InvalidSignature")
        if (System.currentTimeMillis() > s.until) throw ApiException(400, "Token expired", "InvalidJWT")
        return download(at)
    }

    private fun split(at: List<String>): Pair<String, String> {
        if (at.size < 2) throw ApiException(400, "Invalid key: ${at.joinToString("/")}", "InvalidKey")
        return at[0] to at.drop(1).joinToString("/")
    }
}
