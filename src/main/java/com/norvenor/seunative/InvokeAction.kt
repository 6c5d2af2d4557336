/*
 * Each call runs the stored act lambda once, with no arguments.
 */
package com.norvenor.seunative

// Wraps a 0-arg action and runs it when invoked.
internal class InvokeAction(private val act: () -> Unit) : () -> Unit {
    override fun invoke() {
        act()
    }
}
