/*
 * Runs a profile load (loadUserProfile in UserProfile.kt) for userId as myId into the states it holds.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Holds the arguments for one profile load so it can be started later with run. Each state object
 * is handed through unchanged, so the callee writes its results straight into the caller's states.
 */
private class LoadUserProfileAction(
    private val userId: String,
    private val myId: String,
    private val profile: MutableState<JSONObject?>,
    private val posts: MutableState<List<JSONObject>>,
    private val likes: MutableState<Map<String, Int>>,
    private val repostPosts: MutableState<List<JSONObject>>,
    private val stories: MutableState<List<JSONObject>>,
    private val savedPosts: MutableState<List<JSONObject>>,
    private val followers: MutableIntState,
    private val following: MutableIntState,
    private val mutual: MutableIntState,
    private val isFollowing: MutableState<Boolean>,
    private val err: MutableState<String>,
    private val loading: MutableState<Boolean>,
) {

    suspend fun run() {
        // The argument order must match loadUserProfile's parameters. Posts, repostPosts, stories
        // and savedPosts share one type, as do followers, following and mutual, so swapping two of
        // them would still compile.
        loadUserProfile(
            userId,
            myId,
            profile,
            posts,
            likes,
            repostPosts,
            stories,
            savedPosts,
            followers,
            following,
            mutual,
            isFollowing,
            err,
            loading,
        )
    }
}
