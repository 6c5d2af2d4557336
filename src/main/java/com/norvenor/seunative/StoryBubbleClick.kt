/*
 * Routes a bubble tap: a bubble marked mine calls onYourStory, and any other bubble is passed to
 * onOpen.
 */
package com.norvenor.seunative

private class StoryBubbleClick(
  private val bubble: StoryBubble,
  private val onYourStory: () -> Unit,
  private val onOpen: (StoryBubble) -> Unit,
) : () -> Unit {
  override fun invoke() {
    if (bubble.mine) {
      onYourStory()
    } else {
      onOpen(bubble)
    }
  }
}
