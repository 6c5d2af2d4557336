/*
 * Wraps a list of reels in a holder visible only within this file.
 */
package com.norvenor.seunative

private class ReelsData(val items: List<ReelItem>)
