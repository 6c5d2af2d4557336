/*
 * Deletes one object from a bucket by delegating to Sb.
 */
package com.norvenor.seunative

object LibraryStorage {
    fun remove(bucket: String, path: String) {
        Sb.removeObject(bucket, path)
    }
}
