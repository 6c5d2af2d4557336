/*
 * Holds a callback that takes a StoryBubble, ignores it and does nothing.
 */
package com.norvenor.seunative

private object StoriesRailBubbleIgnore : (StoryBubble) -> Unit {
  override fun invoke(it: StoryBubble) {
  }
}
