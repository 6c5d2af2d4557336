/*
 * Backend stand-in for tests and the start: the admin panel. Staff rights come from the caller's
 * profile (the owner may do everything) or, for an admin, from their admin_permissions row
 * (can_view_students, can_verify, can_moderate, can_ban, can_issue_codes, can_upload), which only
 * the owner sets (set_permissions). Decisions on payment, verification and Premium requests,
 * verifying, roles, bans, reports and code revoking are RPCs that refuse a caller without the
 * right, and each leaves an audit_log row (actor, action, at). Reports start "open"; Premium is
 * granted on the profile (is_premium, premium_until) for the period asked, with a notification.
 * A Premium request carries its sender's name (user_name) and the month plan's price (amount_egp),
 * the thirty days that a decision grants unless told otherwise.
 */
package standin

import java.time.Instant
import java.time.temporal.ChronoUnit
import org.json.JSONObject

internal fun StandIn.adminArea() {
    defaults("reports") { r -> if (!r.has("status")) r.put("status", "open") }
    defaults("verification_requests") { r -> if (!r.has("status")) r.put("status", "pending") }
    defaults("premium_requests") { r ->
        if (!r.has("status")) r.put("status", "pending")
        if (!r.has("user_name")) r.put("user_name", profileOf(r.str("user_id"))?.str("full_name").orEmpty())
        if (!r.has("amount_egp")) price("premium", "month")?.let { r.put("amount_egp", it) }
    }

    rpc("decide_payment") { c ->
        requireOwner(c.uid)
        val req = pending("payment_requests", c)
        if (c.args.optBoolean("approve")) {
            req.put("status", "approved")
            grantPremium(req.str("user_id"), if (req.str("period") == "year") 365 else 30, c.uid, req.str("id"))
        } else {
            req.put("status", "rejected").put("reject_reason", c.args.opt("why") ?: JSONObject.NULL)
        }
        audit(c.uid, "payment ${req.str("status")}", req.str("user_id"))
    }
    rpc("decide_verification") { c ->
        requireStaff(c.uid, "can_verify")
        val req = pending("verification_requests", c)
        val ok = c.args.optBoolean("approve")
        req.put("status", if (ok) "approved" else "rejected")
        if (ok) profileOf(req.str("user_id"))?.put("verified_manual", true)?.put("is_verified", true)
        audit(c.uid, "verification ${req.str("status")}", req.str("user_id"))
    }
    rpc("decide_premium") { c ->
        requireOwner(c.uid)
        val req = pending("premium_requests", c)
        if (c.args.optBoolean("approve")) {
            req.put("status", "approved")
            grantPremium(req.str("user_id"), c.args.optInt("days", 30), c.uid, req.str("id"))
        } else {
            req.put("status", "rejected").put("reject_reason", c.args.opt("why") ?: JSONObject.NULL)
        }
        audit(c.uid, "premium ${req.str("status")}", req.str("user_id"))
    }
    rpc("set_verified") { c ->
        requireStaff(c.uid, "can_verify")
        val v = c.args.optBoolean("v")
        target(c).put("verified_manual", v).put("is_verified", v)
        audit(c.uid, if (v) "verify" else "unverify", c.args.str("target"))
    }
    rpc("set_role") { c ->
        requireOwner(c.uid)
        target(c).put("role", c.args.str("new_role"))
        audit(c.uid, "role ${c.args.str("new_role")}", c.args.str("target"))
    }
    rpc("ban_user") { c ->
        requireStaff(c.uid, "can_ban")
        val t = target(c)
        if (t.str("role") == "owner") throw ApiException(403, "لا يمكن حظر المالك")
        t.put("banned", true).put("ban_reason", c.args.opt("reason") ?: JSONObject.NULL)
        audit(c.uid, "ban", c.args.str("target"))
    }
    rpc("unban_user") { c ->
        requireStaff(c.uid, "can_ban")
        target(c).put("banned", false).put("ban_reason", JSONObject.NULL)
        audit(c.uid, "unban", c.args.str("target"))
    }
    rpc("resolve_report") { c ->
        requireStaff(c.uid, "can_moderate")
        val r = db.rows("reports").firstOrNull { it.str("id") == c.args.str("rid") } ?: throw ApiException(404, "البلاغ غير موجود")
        val remove = c.args.optBoolean("remove_post")
        if (remove) db.rows("posts").removeAll { it.str("id") == r.str("post_id") }
        r.put("status", if (remove) "removed" else "ignored")
        audit(c.uid, if (remove) "report: post removed" else "report ignored", r.str("id"))
    }
    rpc("revoke_code") { c ->
        requireStaff(c.uid, "can_issue_codes")
        val code = db.rows("access_codes").firstOrNull { it.str("id") == c.args.str("cid") } ?: throw ApiException(404, "الكود غير موجود")
        code.put("active", false)
        audit(c.uid, "revoke code ${code.str("code")}", code.str("id"))
    }
    rpc("set_permissions") { c ->
        requireOwner(c.uid)
        val a = c.args
        val row = db.rows("admin_permissions").firstOrNull { it.str("user_id") == a.str("target") }
            ?: db.insert("admin_permissions", JSONObject().put("user_id", a.str("target")))
        row.put("can_upload", a.optBoolean("up")).put("can_moderate", a.optBoolean("mod"))
            .put("can_view_students", a.optBoolean("vs")).put("can_issue_codes", a.optBoolean("codes"))
            .put("can_ban", a.optBoolean("bn")).put("can_verify", a.optBoolean("ver"))
        audit(c.uid, "permissions", a.str("target"))
    }
}

/** Refuses a caller who is neither the owner nor an admin whose permission row grants [flag]. */
internal fun StandIn.requireStaff(uid: String?, flag: String) {
    val role = profileOf(uid)?.str("role")
    if (role == "owner") return
    val row = db.rows("admin_permissions").firstOrNull { it.str("user_id") == uid }
    if (role != "admin" || row?.optBoolean(flag) != true) throw ApiException(403, "غير مسموح")
}

/** An audit_log row: who (name) did what to which id, and when. */
internal fun StandIn.audit(actor: String?, action: String, ref: String) {
    db.insert("audit_log", JSONObject().put("actor_id", actor).put("actor", profileOf(actor)?.str("full_name").orEmpty())
        .put("action", action).put("ref", ref).put("at", isoNow()))
}

private fun StandIn.pending(table: String, c: RpcCall): JSONObject {
    val r = db.rows(table).firstOrNull { it.str("id") == c.args.str("req") } ?: throw ApiException(404, "الطلب غير موجود")
    if (r.str("status") != "pending") throw ApiException(409, "تم البت في الطلب")
    return r
}

private fun StandIn.target(c: RpcCall): JSONObject =
    profileOf(c.args.str("target")) ?: throw ApiException(404, "المستخدم غير موجود")

/** Premium for [days] from now (or from the end of a Premium still running), and a notification. */
private fun StandIn.grantPremium(user: String, days: Int, actor: String?, ref: String) {
    val p = profileOf(user) ?: return
    val from = p.str("premium_until").takeIf { it.isNotEmpty() }?.let { Instant.parse(it) }?.takeIf { it.isAfter(Instant.now()) } ?: Instant.now()
    p.put("is_premium", true).put("premium_until", from.plus(days.toLong(), ChronoUnit.DAYS).toString())
    notify(user, actor, "premium", ref, "تم تفعيل Premium لمدة $days يوم")
}
