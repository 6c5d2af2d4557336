/*
 * Click handler that passes p's "author" field to onOpenAuthor each time it is invoked.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class PostAuthorClick(private val onOpenAuthor: (String) -> Unit, private val p: JSONObject) :
    () -> Unit {
  override fun invoke() {
    onOpenAuthor.invoke(p.str("author"))
    }
}
