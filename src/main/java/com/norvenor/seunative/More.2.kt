/*
 * Wraps reads and writes of Compose MutableState holders in private functions, one per value type
 * and slot, each just returning or assigning the holder's value. Only code in this file can call
 * them. Writes go through the snapshot system, so composables that read the same holder recompose.
 * Each call touches only the holder passed in.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value
/**
 * Every writer applies the value as given, with no validation.
 */
private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readText4(state: MutableState<String>): String = state.value
private fun readText7(state: MutableState<String>): String = state.value
private fun readText10(state: MutableState<String>): String = state.value
private fun readText13(state: MutableState<String>): String = state.value
private fun readText16(state: MutableState<String>): String = state.value
/**
 * The result can be null, so callers must handle a missing profile.
 */
private fun readProfile19(state: MutableState<JSONObject?>): JSONObject? = state.value
private fun readFlag22(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag23(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag25(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag26(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Counts pass through unchecked, so zero and negative values are stored as given.
 */
private fun readCount28(state: MutableState<Int>): Int = state.value
private fun writeCount29(state: MutableState<Int>, value: Int) { state.value = value }
private fun readCount31(state: MutableState<Int>): Int = state.value
private fun writeCount32(state: MutableState<Int>, value: Int) { state.value = value }
private fun readCount34(state: MutableState<Int>): Int = state.value
private fun writeCount35(state: MutableState<Int>, value: Int) { state.value = value }
/**
 * Returns the stored list reference itself, not a copy.
 */
private fun readList37(state: MutableState<List<String>>): List<String> = state.value
private fun readFlag40(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag41(state: MutableState<Boolean>, value: Boolean) { state.value = value }
