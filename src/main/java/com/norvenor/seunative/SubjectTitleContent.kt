/*
 * Lazy-list header item: a section title joining a fixed Arabic prefix with the item's subject
 * field.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal fun SubjectTitleContent(
    item: JSONObject,
): @Composable LazyItemScope.() -> Unit = {
    SectionTitle("المزيد في مادة " + str(item, "subject"))
}
