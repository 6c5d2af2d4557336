/*
 * Lazy-list header item: a section title joining a fixed Arabic prefix with the item's lecturer
 * field.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal fun LecturerTitleContent(
    item: JSONObject,
): @Composable LazyItemScope.() -> Unit = {
    SectionTitle("المزيد من د. " + str(item, "lecturer"))
}
