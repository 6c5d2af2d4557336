/*
 * Backend stand-in for tests and the start: users, sessions and e-mail codes behind /auth/v1 (signup,
 * password and refresh-token sign-in, verify, resend, recover, user, logout). Codes are "sent" by
 * remembering them and calling onCode; tokens are random and live until logout, refresh or revokeSessions.
 */
package standin

import java.util.Base64
import java.util.UUID
import org.json.JSONObject

class Auth internal constructor(private val lock: Any) {
    private class User(val id: String, val email: String, var password: String, var confirmed: Boolean)
    private class Session(val uid: String, val access: String, var refresh: String?)

    private val users = LinkedHashMap<String, User>()
    private val codes = HashMap<String, String>() // "<purpose>:<email>" -> the code that still works
    private val lastCodes = HashMap<String, String>() // email -> the last code sent, whatever its purpose
    private val byAccess = HashMap<String, Session>()
    private val byRefresh = HashMap<String, Session>()

    /** Called whenever a code is "sent", so the start can print it. */
    @Volatile var onCode: ((email: String, code: String) -> Unit)? = null

    /** Creates a user directly (no code sent) and returns its id. */
    fun createUser(email: String, password: String, confirmed: Boolean = true): String = synchronized(lock) {
        val e = norm(email)
        if (byEmail(e) != null) throw ApiException(422, "User already registered", "user_already_exists")
        User(UUID.randomUUID().toString(), e, password, confirmed).also { users[it.id] = it }.id
    }

    /** The last e-mail code sent to [email], or null. */
    fun lastCode(email: String): String? = synchronized(lock) { lastCodes[norm(email)] }

    /** Ends every session of [uid]: its access and refresh tokens stop working. */
    fun revokeSessions(uid: String) = synchronized(lock) {
        byAccess.values.removeAll { it.uid == uid }
        byRefresh.values.removeAll { it.uid == uid }
        Unit
    }

    internal fun uidOf(accessToken: String): String? = synchronized(lock) { byAccess[accessToken]?.uid }

    internal fun handle(req: Req): Resp {
        val endpoint = req.seg[2]
        if (endpoint == "user") {
            val u = users[req.user()] ?: throw ApiException(401, "User not found", "user_not_found")
            when (req.method) {
                "GET" -> {}
                "PUT" -> req.json().let { b -> if (b.has("password")) u.password = checkPassword(b.str("password")) }
                else -> throw ApiException(405, "Method not allowed", "method_not_allowed")
            }
            return Resp.json(200, userJson(u))
        }
        if (req.method != "POST") throw ApiException(405, "Method not allowed", "method_not_allowed")
        val b = req.json()
        val email = norm(b.str("email"))
        return when (endpoint) {
            "signup" -> {
                if (!email.contains('@')) throw ApiException(400, "Unable to validate email address: invalid format", "validation_failed")
                if (byEmail(email) != null) throw ApiException(422, "User already registered", "user_already_exists")
                val u = User(UUID.randomUUID().toString(), email, checkPassword(b.str("password")), false)
                users[u.id] = u
                send(email, "signup")
                Resp.json(200, userJson(u).put("confirmation_sent_at", isoNow()))
            }
            "token" -> when (req.param("grant_type")) {
                "password" -> {
                    val u = byEmail(email)
                    if (u == null || u.password != b.str("password")) throw ApiException(400, "Invalid login credentials", "invalid_credentials")
                    if (!u.confirmed) throw ApiException(400, "Email not confirmed", "email_not_confirmed")
                    Resp.json(200, session(u))
                }
                "refresh_token" -> {
                    val old = byRefresh.remove(b.str("refresh_token"))
                        ?: throw ApiException(400, "Invalid Refresh Token", "refresh_token_not_found")
                    old.refresh = null
                    val u = users[old.uid] ?: throw ApiException(400, "Invalid Refresh Token", "refresh_token_not_found")
                    Resp.json(200, session(u))
                }
                else -> throw ApiException(400, "unsupported_grant_type", "validation_failed")
            }
            "verify" -> {
                val purposes = when (b.str("type")) {
                    "signup" -> listOf("signup")
                    "recovery" -> listOf("recovery")
                    "email" -> listOf("signup", "recovery")
                    else -> throw ApiException(400, "Verify requires a verification type", "validation_failed")
                }
                val u = byEmail(email)
                val token = b.str("token").trim()
                val purpose = purposes.firstOrNull { u != null && token.isNotEmpty() && codes["$it:$email"] == token }
                if (u == null || purpose == null) throw ApiException(403, "Token has expired or is invalid", "otp_expired")
                codes.remove("$purpose:$email")
                u.confirmed = true
                Resp.json(200, session(u))
            }
            "resend" -> {
                if (b.str("type") != "signup") throw ApiException(400, "Unsupported resend type", "validation_failed")
                if (byEmail(email)?.confirmed == false) send(email, "signup")
                Resp.json(200, JSONObject())
            }
            "recover" -> {
                if (byEmail(email) != null) send(email, "recovery")
                Resp.json(200, JSONObject())
            }
            "logout" -> {
                byAccess.remove(req.bearer)?.let { s -> s.refresh?.let { byRefresh.remove(it) } }
                Resp.empty(204)
            }
            else -> throw ApiException(404, "Not found: /auth/v1/$endpoint", "not_found")
        }
    }

    private fun norm(email: String) = email.trim().lowercase()

    private fun byEmail(email: String) = users.values.firstOrNull { it.email == email }

    private fun checkPassword(p: String): String {
        if (p.length < 6) throw ApiException(422, "Password should be at least 6 characters", "weak_password")
        return p
    }

    private fun send(email: String, purpose: String) {
        val code = randomCode()
        codes["$purpose:$email"] = code
        lastCodes[email] = code
        onCode?.invoke(email, code)
    }

    private fun userJson(u: User) = JSONObject().put("id", u.id).put("email", u.email)

    private fun session(u: User): JSONObject {
        val exp = System.currentTimeMillis() / 1000 + 3600
        // Shaped like a JWT (a client may read sub/exp from it) but only its presence in byAccess counts.
        val claims = JSONObject().put("sub", u.id).put("email", u.email).put("role", "authenticated").put("exp", exp)
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val access = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            b64.encodeToString(claims.toString().toByteArray()) + "." + randomToken(32)
        val s = Session(u.id, access, randomToken())
        byAccess[access] = s
        byRefresh[s.refresh!!] = s
        return JSONObject()
            .put("access_token", access).put("refresh_token", s.refresh).put("token_type", "bearer")
            .put("expires_in", 3600).put("expires_at", exp).put("user", userJson(u))
    }
}
