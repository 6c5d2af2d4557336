/*
 * Backend stand-in for tests and the start: the library. library_items are open to students
 * (visibility "students", the default) or opened by an access code (visibility "code"): such an
 * item is listed only to staff and to users who redeemed a code for it (library_unlocks), and
 * list_locked_items gives every code item with the caller's `unlocked` flag. Staff who may upload
 * (the owner; an admin with can_upload) insert items and make codes with create_access_code (also
 * an admin with can_issue_codes); redeem_code checks a code (active, not expired, uses left),
 * unlocks its item or grants Premium, and answers "too_many" after 5 failed tries in an hour
 * (redeem_failures, which no client reads).
 * Files live in the library bucket (Storage.kt) and are fetched through signed links.
 */
package standin

import java.time.Instant
import org.json.JSONObject

internal fun StandIn.libraryArea() {
    fun perm(uid: String?, flag: String) =
        db.rows("admin_permissions").any { it.optString("user_id") == uid && it.optBoolean(flag, false) }
    fun role(uid: String?) = profileOf(uid)?.optString("role")
    fun uploader(uid: String?) = role(uid) == "owner" || (role(uid) == "admin" && perm(uid, "can_upload"))
    fun unlocked(uid: String?, item: String) =
        db.rows("library_unlocks").any { it.optString("user_id") == uid && it.optString("item_id") == item }

    defaults("library_items") { r ->
        if (!r.has("visibility")) r.put("visibility", "students")
        if (!r.has("allow_download")) r.put("allow_download", false)
    }
    rule("library_items") { uid, r ->
        r.optString("visibility") != "code" || role(uid) == "owner" || role(uid) == "admin" || unlocked(uid, r.optString("id"))
    }
    writeRule("library_items") { uid, _ -> uploader(uid) }
    rule("library_unlocks") { uid, r -> r.optString("user_id") == uid }
    rule("redeem_failures") { _, _ -> false }

    rpc("list_locked_items") { c ->
        val me = c.uid ?: throw ApiException(401, "Auth session missing!", "session_missing")
        db.rows("library_items").filter { it.optString("visibility") == "code" }
            .map { JSONObject(it.toString()).put("unlocked", unlocked(me, it.optString("id"))) }
    }

    rpc("create_access_code") { c ->
        if (!(uploader(c.uid) || (role(c.uid) == "admin" && perm(c.uid, "can_issue_codes")))) {
            throw ApiException(403, "غير مسموح")
        }
        val a = c.args
        val kind = a.optString("kind_", "item")
        val item = if (isNull(a.opt("item"))) null else a.optString("item")
        val code = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[randomCode().toInt() % 32] }.joinToString("")
        val hours = a.optLong("hours", 0L)
        db.insert("access_codes", JSONObject().put("code", code).put("kind", kind)
            .put("item_id", item ?: JSONObject.NULL)
            .put("item_title", db.rows("library_items").firstOrNull { it.optString("id") == item }?.optString("title") ?: JSONObject.NULL)
            .put("premium_days", a.opt("days") ?: JSONObject.NULL)
            .put("max_uses", a.optInt("uses_max", 1)).put("uses_count", 0).put("active", true)
            .put("expires_at", if (hours > 0) Instant.now().plusSeconds(hours * 3600).toString() else JSONObject.NULL)
            .put("note", a.opt("note_") ?: JSONObject.NULL).put("created_by", c.uid))
        code
    }

    rpc("redeem_code") { c ->
        val me = c.uid ?: throw ApiException(401, "Auth session missing!", "session_missing")
        val now = System.currentTimeMillis()
        val tries = db.rows("redeem_failures").count { it.optString("user_id") == me && now - it.optLong("at_ms") < 3_600_000L }
        if (tries >= 5) return@rpc JSONObject().put("ok", false).put("error", "too_many")
        val given = c.args.optString("c").trim().uppercase()
        val row = db.rows("access_codes").firstOrNull {
            it.optString("code") == given && it.optBoolean("active", false) &&
                it.optInt("uses_count") < it.optInt("max_uses", 1) &&
                (isNull(it.opt("expires_at")) || Instant.parse(it.optString("expires_at")).toEpochMilli() > now)
        }
        if (row == null) {
            db.insert("redeem_failures", JSONObject().put("user_id", me).put("at_ms", now))
            return@rpc JSONObject().put("ok", false).put("error", "invalid")
        }
        row.put("uses_count", row.optInt("uses_count") + 1)
        val kind = row.optString("kind")
        if (kind == "premium") {
            val days = row.optLong("premium_days", 30L).takeIf { it > 0 } ?: 30L
            profileOf(me)?.put("is_premium", true)?.put("premium_until", Instant.now().plusSeconds(days * 86400).toString())
        } else {
            db.insert("library_unlocks", JSONObject().put("user_id", me).put("item_id", row.optString("item_id")))
        }
        JSONObject().put("ok", true).put("kind", kind)
    }
}
