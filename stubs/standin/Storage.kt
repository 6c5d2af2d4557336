/*
 * Backend stand-in for tests and the start: file storage behind /storage/v1/object. Buckets appear on
 * first use; objects keep their bytes and content type. Uploads, deletes, public downloads, and signed
 * URLs whose random tokens expire.
 */
package standin

import org.json.JSONArray
import org.json.JSONObject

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

    private fun bucket(name: String) = buckets.getOrPut(name) { LinkedHashMap() }

    internal fun handle(req: Req): Resp {
        val rest = req.seg.drop(3) // after storage/v1/object
        return when (rest[0]) {
            "public" -> if (req.method == "GET") download(rest.drop(1)) else throw ApiException(405, "Method not allowed", "method_not_allowed")
            "authenticated" -> if (req.method == "GET") download(rest.drop(1)) else throw ApiException(405, "Method not allowed", "method_not_allowed")
            "sign" -> when (req.method) {
                "POST" -> sign(req, rest.drop(1))
                "GET" -> signedDownload(req, rest.drop(1))
                else -> throw ApiException(405, "Method not allowed", "method_not_allowed")
            }
            else -> when (req.method) {
                "POST", "PUT" -> upload(req, rest)
                "DELETE" -> remove(req, rest)
                "GET" -> download(rest)
                else -> throw ApiException(405, "Method not allowed", "method_not_allowed")
            }
        }
    }

    private fun upload(req: Req, at: List<String>): Resp {
        val (bucket, path) = split(at)
        val objects = bucket(bucket)
        val upsert = req.method == "PUT" || req.header("x-upsert")?.equals("true", ignoreCase = true) == true
        if (path in objects && !upsert) throw ApiException(400, "The resource already exists", "Duplicate")
        objects[path] = Obj(req.body, req.header("Content-Type") ?: "application/octet-stream")
        return Resp.json(200, JSONObject().put("Key", "$bucket/$path"))
    }

    /** DELETE <bucket>/<path>, or DELETE <bucket> with {"prefixes": [paths]} (answers the removed ones). */
    private fun remove(req: Req, at: List<String>): Resp {
        if (at.size == 1) {
            val prefixes = req.json().optJSONArray("prefixes") ?: JSONArray()
            val objects = bucket(at[0])
            val gone = (0 until prefixes.length()).map { prefixes.getString(it) }.filter { objects.remove(it) != null }
            return Resp.json(200, gone.map { JSONObject().put("name", it).put("bucket_id", at[0]) })
        }
        val (bucket, path) = split(at)
        buckets[bucket]?.remove(path) ?: throw ApiException(404, "Object not found", "not_found")
        return Resp.json(200, JSONObject())
    }

    private fun download(at: List<String>): Resp {
        val (bucket, path) = split(at)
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
