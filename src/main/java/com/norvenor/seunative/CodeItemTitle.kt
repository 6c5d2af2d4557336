/*
 * Draws an item as a single line of its title and lecturer joined by a dash, with longer text cut
 * off.
 */
package com.norvenor.seunative

import androidx.compose.runtime.Composable
import org.json.JSONObject

internal class CodeItemTitle(private val item: JSONObject) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
                  Text("${str(item, "title")} - ${str(item, "lecturer")}", maxLines = 1)
                }
}
