package com.norvenor.seunative

/**
 * Closed set of navigation destinations. Fixed screens are singletons, while the data classes
 * carry the id they open and compare by value.
 */
sealed class Page {
    object Reels : Page()
    object Plans : Page()
    object Settings : Page()
    object Admin : Page()
    object Notifications : Page()
    object NewGroup : Page()
    object Support : Page()
    data class GroupInfo(val id: String) : Page()
    data class UserProfile(val id: String) : Page()
    data class Chat(val id: String, val title: String, val avatar: String = "", val group: Boolean = false) : Page()
}
