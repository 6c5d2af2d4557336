/*
 * Backend stand-in for tests and the start: the app's schema on top of the generic engine, one
 * function per area (row rules, column defaults, triggers, RPCs and the seed rows the screens need
 * to open). install() puts them all on a fresh StandIn.
 */
package standin

import org.json.JSONObject

fun StandIn.install(): StandIn {
    shellArea()
    homeArea()
    profileArea()
    notificationsArea()
    chatArea()
    chatRoomArea()
    supportArea()
    plansArea()
    adminArea()
    libraryArea()
    storiesArea()
    aiArea()
    groupsArea()
    return this
}

/** The caller's profile row, or null. */
fun StandIn.profileOf(uid: String?): JSONObject? = db.rows("profiles").firstOrNull { it.optString("id") == uid }

/** Refuses a caller whose profile role is not owner. */
fun StandIn.requireOwner(uid: String?) {
    if (profileOf(uid)?.optString("role") != "owner") throw ApiException(403, "للمالك فقط")
}

/** Profiles and profiles_public, the app settings row (maintenance) and notifications: what the start and the shell read. */
private fun StandIn.shellArea() {
    defaults("profiles") { p ->
        if (!p.has("role")) p.put("role", "student")
        if (!p.has("banned")) p.put("banned", false)
    }
    // The public face of profiles that other users read (names, avatars, marks).
    view("profiles_public", "profiles")
    db.insert("app_settings", JSONObject().put("id", 1).put("maintenance", false).put("message", JSONObject.NULL))
    // Each user reads and marks only their own notifications.
    rule("notifications") { uid, row -> row.optString("user_id") == uid }
    rpc("set_maintenance") { c ->
        requireOwner(c.uid)
        val row = db.rows("app_settings").first { it.optInt("id") == 1 }
        row.put("maintenance", c.args.optBoolean("on_", false)).put("message", c.args.opt("msg") ?: JSONObject.NULL)
        null
    }
}
