/*
 * Wraps openStoryPicker as a function object; each invoke calls it once.
 */
package com.norvenor.seunative

class StoriesRowOpenPicker(private val openStoryPicker: () -> Unit) : () -> Unit {
    override fun invoke() {
            openStoryPicker()
    }
}
