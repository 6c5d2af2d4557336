/*
 * Renders one admin user-list entry as a card showing the full name and username, then either a
 * banned marker or the role, followed by action buttons gated by the caller's permissions. Every
 * button hands its work to run, and the click builders also receive tick, the shared counter
 * state.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Suppress("FunctionName")
class AdminUsersItem(
  private val items: List<JSONObject>,
  private val perm: AdminPerm,
  private val run: (suspend () -> Unit, String?) -> Unit,
  private val tick: MutableIntState,
) {
  @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
    val u = items[i]
    SectionCard(Modifier.padding(vertical = 4.dp)) {
        Text(str(u, "full_name"), fontWeight = FontWeight.Bold)
        Text("@" + str(u, "username") + " · " + if (u.optBoolean("banned")) "محظور" else str(u, "role"), fontSize = 12.sp)
        val uid = str(u, "id")
        // A user can be acted on only if they are not the signed-in user and not an owner, and the
        // caller has owner permission or the user is a student; for example, a non-owner admin
        // gets no ban button for a user with any other role.
        val isTarget = uid != Sb.uid && str(u, "role") != "owner" && (perm.owner || str(u, "role") == "student")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
          if (perm.verify && str(u, "role") == "student") OutlinedButton(onClick = adminVerifyClick(run, uid, u, tick), content = adminVerifyLabel(u))
          if (perm.ban && isTarget) {
            if (u.optBoolean("banned")) {
              // remember, keyed on run and uid, rebuilds the click lambda only when either of them
              // changes.
              OutlinedButton(onClick = remember(run, uid) { adminUnbanClick(run, uid, tick) }, content = adminUnbanLabel())
            } else AdminBanButton(remember(run, uid) { adminBanClick(run, uid, tick) })
          }
        }
      }
  }
}
