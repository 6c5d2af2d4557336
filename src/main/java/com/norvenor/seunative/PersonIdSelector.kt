/*
 * A function object that returns the given person's id.
 */
package com.norvenor.seunative

internal object PersonIdSelector : (Person) -> Any? {
    override fun invoke(p: Person) = p.id
}
