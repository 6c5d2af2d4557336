/*
 * Backend stand-in for tests and the start: the own-profile tab. A profile starts neither verified
 * nor premium, the two marks the tab reads through profiles_public (the view over profiles in
 * Schema.kt); its counts come from posts and follows, and its pictures go to the
 * avatars bucket, all of which the generic engine and storage serve as they are.
 */
package standin

internal fun StandIn.profileArea() {
    defaults("profiles") { p ->
        if (!p.has("is_verified")) p.put("is_verified", false)
        if (!p.has("is_premium")) p.put("is_premium", false)
    }
}
