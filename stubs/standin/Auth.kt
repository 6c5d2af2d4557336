/*
 * Backend stand-in for tests and the start: users, sessions and e-mail codes behind /auth/v1 (signup,
 * password and refresh-token sign-in, verify, resend, recover, user, logout). Codes are "sent" by
 * remembering them and calling onCode; tokens are random and live until logout, refresh or revokeSessions.
 */
package standin

import java.util.UUID
import org.json.JSONObject

class Auth internal constructor(private val lock: Any) {
    private class User(val id: String, val email: String, var password: String, var confirmed: Boolean)
    private class Session(val uid: String, val refresh: String)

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
        if (req.method != (if (endpoint == "user") "PUT" else "POST")) throw ApiException(405, "Method not allowed", "method_not_allowed")
        val b = req.json()
        val email = norm(b.str("email"))
        return when (endpoint) {
            "user" -> {
                val u = users.getValue(req.user())
                // Only the password changes here, so a body with an e-mail or user data updates
                // nothing else, whereas the real Supabase Auth PUT /user also updates those.
                u.password = checkPassword(b.str("password"))
                Resp.json(200, userJson(u))
            }
            "signup" -> {
                if (!email.contains('@')) throw ApiException(400, "Unable to validate email address: invalid format", "validation_failed")
                if (byEmail(email) != null) throw ApiException(422, "User already registered", "user_already_exists")
                val u = User(UUID.randomUUID().toString(), email, checkPassword(b.str("password")), false)
                users[u.id] = u
                send(email, "signup")
                Resp.json(200, userJson(u))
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
                    Resp.json(200, session(users.getValue(old.uid)))
                }
                else -> throw ApiException(400, "unsupported_grant_type", "validation_failed")
            }
            "verify" -> {
                val purpose = b.str("type")
                if (purpose != "signup" && purpose != "recovery") throw ApiException(400, "Verify requires a verification type", "validation_failed")
                val u = byEmail(email)
                val token = b.str("token").trim()
                // A code here never expires with time: it works until it is used or replaced by a
                // newer send for the same purpose and address, unlike Supabase Auth codes, which
                // lapse after a set time.
                if (u == null || token.isEmpty() || codes["$purpose:$email"] != token) throw ApiException(403, "Token has expired or is invalid", "otp_expired")
                codes.remove("$purpose:$email")
                u.confirmed = true
                Resp.json(200, session(u))
            }
            "resend" -> {
                if (byEmail(email)?.confirmed == false) send(email, "signup")
                Resp.json(200, JSONObject())
            }
            "recover" -> {
                if (byEmail(email) != null) send(email, "recovery")
                Resp.json(200, JSONObject())
            }
            "logout" -> {
                byAccess.remove(req.bearer)?.let { byRefresh.remove(it.refresh) }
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
        // Tokens are random strings, not signed JWTs with an expiry, so an access token works
        // until logout or revokeSessions, and a refresh leaves the old access token working too.
        val access = randomToken()
        val s = Session(u.id, randomToken())
        byAccess[access] = s
        byRefresh[s.refresh] = s
        return JSONObject().put("access_token", access).put("refresh_token", s.refresh).put("user", userJson(u))
    }
}
