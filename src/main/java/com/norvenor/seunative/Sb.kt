/*
 * The backend client: a blocking HTTP client (callers wrap it in io { }) for the Supabase-style
 * server, whose base URL and public key come from res/values/backend.xml. It keeps the signed-in
 * session in SharedPreferences, refreshes it once when the server rejects the access token and
 * drops it (access turns null) when that fails too. Tables go through /rest/v1 (PostgREST
 * queries), RPCs through /rest/v1/rpc, auth through /auth/v1 and files through /storage/v1.
 * A refused call throws ApiError with the server's message and HTTP status.
 */
package com.norvenor.seunative

import android.content.Context
import android.content.SharedPreferences
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object Sb {
    private const val PREFS = "sb_session"
    private var base = ""
    private var key = ""
    private var prefs: SharedPreferences? = null

    @Volatile var access: String? = null
        private set
    @Volatile private var refresh: String? = null
    @Volatile var uid: String? = null
        private set
    @Volatile var email: String? = null
        private set

    /** Reads the backend setting and restores the saved session, if any. */
    fun init(context: Context) {
        base = context.getString(R.string.sb_url).trimEnd('/')
        key = context.getString(R.string.sb_key)
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        access = p.getString("access", null)
        refresh = p.getString("refresh", null)
        uid = p.getString("uid", null)
        email = p.getString("email", null)
    }

    // ---- HTTP ----

    private class Res(val code: Int, val body: String)

    private fun send(method: String, path: String, body: ByteArray?, type: String?, extra: Map<String, String>, bearer: String?): Res {
        val c = URL(base + path).openConnection() as HttpURLConnection
        try {
            // HttpURLConnection has no PATCH: it goes as POST with the method override header.
            if (method == "PATCH") { c.requestMethod = "POST"; c.setRequestProperty("X-HTTP-Method-Override", "PATCH") }
            else c.requestMethod = method
            c.connectTimeout = 15_000
            c.readTimeout = 60_000
            c.setRequestProperty("apikey", key)
            c.setRequestProperty("Authorization", "Bearer ${bearer ?: key}")
            extra.forEach { (k, v) -> c.setRequestProperty(k, v) }
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", type ?: "application/json")
                c.outputStream.use { it.write(body) }
            }
            val code = c.responseCode
            val stream = if (code >= 400) c.errorStream else c.inputStream
            return Res(code, stream?.use { String(it.readBytes(), Charsets.UTF_8) } ?: "")
        } finally {
            c.disconnect()
        }
    }

    /** A call that carries the session; a rejected token is refreshed once, else the session is dropped. */
    private fun call(method: String, path: String, body: ByteArray? = null, type: String? = null, extra: Map<String, String> = emptyMap()): String {
        var r = send(method, path, body, type, extra, access)
        if (r.code == 401 && access != null) {
            r = if (refreshSession()) send(method, path, body, type, extra, access) else r.also { clear() }
        }
        if (r.code >= 400) throw ApiError(message(r.body), r.code)
        return r.body
    }

    private fun json(method: String, path: String, body: Any?, extra: Map<String, String> = emptyMap()): String =
        call(method, path, body?.toString()?.toByteArray(Charsets.UTF_8), "application/json", extra)

    private fun message(body: String): String = try {
        val o = JSONObject(body)
        listOf("message", "msg", "error_description", "error").map { o.optString(it) }.firstOrNull { it.isNotBlank() } ?: body
    } catch (_: Exception) {
        body.ifBlank { "HTTP error" }
    }

    private fun rows(body: String): List<JSONObject> =
        if (body.isBlank()) emptyList() else when (val v = JSONTokener(body).nextValue()) {
            is JSONArray -> v.objs()
            is JSONObject -> listOf(v)
            else -> emptyList()
        }

    // ---- session ----

    private fun save(s: JSONObject) {
        val user = s.optJSONObject("user")
        access = s.getString("access_token")
        refresh = s.optString("refresh_token")
        uid = user?.optString("id") ?: uid
        email = user?.optString("email") ?: email
        prefs?.edit()?.putString("access", access)?.putString("refresh", refresh)
            ?.putString("uid", uid)?.putString("email", email)?.apply()
    }

    private fun clear() {
        access = null; refresh = null; uid = null; email = null
        prefs?.edit()?.clear()?.apply()
    }

    private fun refreshSession(): Boolean {
        val rt = refresh ?: return false
        val r = try {
            send("POST", "/auth/v1/token?grant_type=refresh_token", JSONObject().put("refresh_token", rt).toString().toByteArray(), null, emptyMap(), null)
        } catch (_: IOException) { return false }
        if (r.code >= 400) return false
        save(JSONObject(r.body))
        return true
    }

    private fun auth(path: String, body: JSONObject): String {
        val r = send("POST", "/auth/v1/$path", body.toString().toByteArray(Charsets.UTF_8), null, emptyMap(), null)
        if (r.code >= 400) throw ApiError(message(r.body), r.code)
        return r.body
    }

    // ---- auth ----

    /** "session" when signed in at once, "exists" when the e-mail is taken, "code" when a code was sent. */
    fun signUp(email: String, pw: String): String {
        val body = try {
            auth("signup", JSONObject().put("email", email).put("password", pw))
        } catch (e: ApiError) {
            if (e.message.orEmpty().contains("already registered", true)) return "exists" else throw e
        }
        val o = JSONObject(body)
        if (o.has("access_token")) { save(o); return "session" }
        return "code"
    }

    fun signIn(email: String, pw: String) =
        save(JSONObject(auth("token?grant_type=password", JSONObject().put("email", email).put("password", pw))))

    fun verifyOtp(email: String, token: String, type: String) =
        save(JSONObject(auth("verify", JSONObject().put("email", email).put("token", token).put("type", type))))

    fun resend(email: String) { auth("resend", JSONObject().put("type", "signup").put("email", email)) }

    fun recover(email: String) { auth("recover", JSONObject().put("email", email)) }

    fun setPassword(pw: String) { json("PUT", "/auth/v1/user", JSONObject().put("password", pw)) }

    /** Ends the session at once; the server is told in the background, so this is safe on the main thread. */
    fun signOut() {
        val token = access ?: return
        clear()
        Thread { try { send("POST", "/auth/v1/logout", null, null, emptyMap(), token) } catch (_: Exception) { } }.start()
    }

    // ---- tables ----

    /** `get("table?query")`. */
    fun get(pathAndQuery: String): List<JSONObject> = rows(call("GET", "/rest/v1/$pathAndQuery"))

    fun get(table: String, query: String): List<JSONObject> = get("$table?$query")

    /** Inserts one row and returns it as stored. */
    fun insert(table: String, row: JSONObject): JSONObject =
        rows(json("POST", "/rest/v1/$table", row, mapOf("Prefer" to "return=representation"))).first()

    fun insertQuiet(table: String, row: JSONObject) { json("POST", "/rest/v1/$table", row, mapOf("Prefer" to "return=minimal")) }

    fun upsertQuiet(table: String, onConflict: String, row: JSONObject) {
        json("POST", "/rest/v1/$table?on_conflict=${enc(onConflict)}", row,
            mapOf("Prefer" to "resolution=merge-duplicates,return=minimal"))
    }

    fun patch(table: String, filter: String, body: JSONObject) { json("PATCH", "/rest/v1/$table?$filter", body) }

    fun delete(table: String, filter: String) { call("DELETE", "/rest/v1/$table?$filter") }

    // ---- RPC ----

    fun rpc(name: String): String = rpc(name, JSONObject())

    fun rpc(name: String, args: JSONObject): String = rpc(name, args.toString())

    fun rpc(name: String, args: String): String = post("rpc/$name", args)

    fun rpcRows(name: String): List<JSONObject> = rows(rpc(name))

    fun rpcObj(name: String, args: JSONObject = JSONObject()): JSONObject =
        rpc(name, args).let { if (it.isBlank() || it == "null") JSONObject() else JSONObject(it) }

    /** A raw JSON body posted under /rest/v1 ("story_views", "rpc/follow_user"); returns the answer's text. */
    fun post(path: String, rawJson: String): String = call("POST", "/rest/v1/$path", rawJson.toByteArray(Charsets.UTF_8), "application/json")

    fun postJson(path: String, body: JSONObject): String = post(path, body.toString())

    // ---- storage ----

    fun upload(bucket: String, path: String, bytes: ByteArray, mime: String) {
        call("POST", "/storage/v1/object/$bucket/$path", bytes, mime, mapOf("x-upsert" to "true"))
    }

    /** The public address of an object; no network. */
    fun publicUrl(bucket: String, path: String): String = "$base/storage/v1/object/public/$bucket/$path"

    fun signedUrl(bucket: String, path: String, seconds: Int): String =
        base + "/storage/v1" + JSONObject(json("POST", "/storage/v1/object/sign/$bucket/$path", JSONObject().put("expiresIn", seconds))).getString("signedURL")

    fun removeObject(bucket: String, path: String) { call("DELETE", "/storage/v1/object/$bucket/$path") }

    // ---- home ----

    /** Runs a home action for the signed-in caller off the main thread: false when no one is signed in or it fails. */
    private suspend fun homeDo(f: (String) -> Unit): Boolean {
        val me = uid ?: return false
        return io { try { f(me); true } catch (_: Exception) { false } }
    }

    /** Adds or removes the caller's (post_id, user_id) row in a post_likes / post_saves / reposts table. */
    private fun togglePostRow(table: String, postId: String, me: String) {
        val f = "post_id=eq.${enc(postId)}&user_id=eq.${enc(me)}"
        if (get(table, "select=post_id&$f").isEmpty()) insert(table, JSONObject().put("post_id", postId).put("user_id", me))
        else delete(table, f)
    }

    /** A post by the caller: text with an optional image or video URL. */
    suspend fun createPost(body: String, image_url: String = "", video_url: String = ""): Boolean = homeDo { me ->
        val row = JSONObject().put("author", me).put("body", body).put("kind", "post")
        if (image_url.isNotBlank()) row.put("image_path", image_url).put("media_type", "image")
        if (video_url.isNotBlank()) row.put("image_path", video_url).put("media_type", "video")
        insert("posts", row)
    }

    /** Likes or unlikes a post ("like" is the one kind kept). */
    suspend fun reactToPost(postId: String, kind: String): Boolean = homeDo { me -> togglePostRow("post_likes", postId, me) }

    suspend fun savePost(postId: String, permlink: String): Boolean = homeDo { me -> togglePostRow("post_saves", postId, me) }

    suspend fun repost(postId: String, note: String): Boolean = homeDo { me -> togglePostRow("reposts", postId, me) }

    /** A post by the caller quoting another: its text, with the quoted post's id in repost_of. */
    suspend fun quotePost(postId: String, text: String): Boolean = homeDo { me ->
        insert("posts", JSONObject().put("author", me).put("body", text).put("kind", "quote").put("repost_of", JSONArray().put(postId)))
    }

    suspend fun followUser(userId: String): Boolean = homeDo { me ->
        if (get("follows", "select=followee&follower=eq.${enc(me)}&followee=eq.${enc(userId)}").isEmpty())
            insert("follows", JSONObject().put("follower", me).put("followee", userId))
    }

    suspend fun deletePost(postId: String): Boolean = homeDo { me -> delete("posts", "id=eq.${enc(postId)}&author=eq.${enc(me)}") }

    suspend fun editPost(postId: String, text: String): Boolean =
        homeDo { me -> patch("posts", "id=eq.${enc(postId)}&author=eq.${enc(me)}", JSONObject().put("body", text)) }

    suspend fun pinPost(postId: String, pinned: Boolean): Boolean =
        homeDo { me -> patch("posts", "id=eq.${enc(postId)}&author=eq.${enc(me)}", JSONObject().put("pinned", pinned)) }

    /** The caller stops seeing [userId]'s posts. */
    suspend fun blockUser(userId: String): Boolean = homeDo { me -> insert("blocks", JSONObject().put("blocker", me).put("blocked", userId)) }

    suspend fun submitReport(targetId: String, kind: String, reportedUser: String, reason: String): Boolean = homeDo { me ->
        val row = JSONObject().put("reporter", me).put("reported_user", reportedUser).put("kind", kind).put("reason", reason)
        if (kind == "post") row.put("post_id", targetId)
        insert("reports", row)
    }

    /** The caller stops seeing this post. */
    suspend fun hidePost(postId: String): Boolean = homeDo { me -> insert("hidden_posts", JSONObject().put("post_id", postId).put("user_id", me)) }

    // ---- ai ----

    /** Nova's reply to the conversation so far ([{role, content}], oldest first), with an optional base64 image. */
    fun aiChat(messages: JSONArray, imageB64: String?): String =
        rpcObj("ai_chat", JSONObject().put("messages", messages).put("image", imageB64 ?: JSONObject.NULL)).getString("reply")

    // ---- settings ----

    /** Whether this device (by its build fingerprint) is barred: {"blocked": true|false}. */
    fun fetchDeviceCheck(fingerprint: String): JSONObject = rpcObj("device_check", JSONObject().put("fingerprint", fingerprint))

    /** The caller's account status from its profiles row: ban_reason and is_restricted ({} without a row). */
    fun fetchUserStatus(uid: String): JSONObject =
        get("profiles", "select=ban_reason,is_restricted&id=eq.${enc(uid)}").firstOrNull() ?: JSONObject()

    // ---- groups ----

    /** A new group titled [title] with the caller as its admin and [ids] as members; returns its chat id. */
    fun createGroup(title: String, ids: List<String>): String =
        GroupLogic.scalar(rpc("group_create", JSONObject().put("t", title).put("members", JSONArray(ids)))) ?: throw ApiError("تعذّر إنشاء المجموعة")

    fun addGroupMember(chatId: String, userId: String) { rpc("group_add_member", JSONObject().put("c", chatId).put("u", userId)) }

    /** The caller leaves the group. */
    fun leaveGroup(chatId: String) { rpc("group_leave", JSONObject().put("c", chatId)) }

    /** The group's invite link stops working. */
    fun revokeInvite(chatId: String) { rpc("group_revoke_invite", JSONObject().put("c", chatId)) }

    // ---- profile ----

    /** Saves the own-profile form on the caller's profiles row; a blank age is left out, else it goes as a number. */
    fun updateProfile(uid: String, fullName: String, college: String, major: String, age: String) {
        val body = JSONObject().put("full_name", fullName).put("college", college).put("major", major)
        if (age.isNotBlank()) body.put("age", age.toInt())
        patch("profiles", "id=eq.${enc(uid)}", body)
    }
}
