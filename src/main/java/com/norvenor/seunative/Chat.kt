/*
 * The chat list (tab 0). It loads the caller's chats from chat_list, the other members' public
 * profiles and the muted chat ids, and shows them under a fixed assistant row. The "+" beside the
 * search bar turns on people search: "بحث" looks up the bar's text by name or username, and
 * tapping a person starts (or reopens) the direct chat with them through start_dm. "مجموعة جديدة"
 * opens the new-group page.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun ChatList(
    open: (String, String, String) -> Unit,
    onNewGroup: () -> Unit,
    openGroup: (String, String) -> Unit,
    onAssistant: () -> Unit,
) {
    val rows = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val names = remember { mutableStateOf(mutableMapOf<String, JSONObject>()) }
    val muted = remember { mutableStateOf(mutableListOf<String>()) }
    val loading = remember { mutableStateOf(true) }
    val err = remember { mutableStateOf("") }
    // The bar's text, the people-search mode, its results and its message.
    val q = remember { mutableStateOf("") }
    val search = remember { mutableStateOf(false) }
    val res = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val searchMsg = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        try {
            val list = io(ChatListRows)
            val ids = list.map { str(it, "other_id") }.filter { it.isNotBlank() }.distinct()
            if (ids.isNotEmpty()) {
                names.value = io(ChatListProfilesLoader(ids.joinToString(","))).associateBy { str(it, "id") }.toMutableMap()
            }
            muted.value = Mutes.load().toMutableList()
            rows.value = list
        } catch (_: Exception) {
            err.value = "تعذر تحميل المحادثات"
        }
        loading.value = false
    }

    Column(Modifier.fillMaxSize()) {
        Spacer(Modifier.height(8.dp))
        MessagesSearchBar(q.value, ChatListQueryChange(q), { search.value = !search.value })
        if (search.value) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { scope.launch { searchChats(q.value.trim(), res, searchMsg) } }, content = SearchButtonLabel)
                OutlinedButton(onClick = ChatListNewGroupAction(onNewGroup, search), content = NewGroupButtonContent)
            }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            if (search.value) {
                ChatListLazyContent(res, scope, open, search, searchMsg)(this)
                item { ErrorLine(searchMsg.value) }
            } else {
                item { ChatListErrorItem(err)(this) }
                item { ChatListAssistantItem(onAssistant)(this) }
                val list = rows.value
                if (loading.value) item(content = ChatLoadingItem)
                else if (list.isEmpty() && err.value.isBlank()) item(content = NoChatsItem)
                items(list.size, key = { ChatListChatIdKey(list[it])!! }) { i ->
                    ChatListRowItem(list, names, muted, openGroup, open)(this, i)
                }
            }
        }
    }
}

/**
 * One person in the search results: name, @username and marks. A tap starts the direct chat with
 * them and opens it; a failure shows in the search message.
 */
internal class ChatListItemContent(
    private val items: List<JSONObject>,
    private val scope: CoroutineScope,
    private val onOpen: (String, String, String) -> Unit,
    private val search: MutableState<Boolean>,
    private val searchMsg: MutableState<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val p = items[index]
        val busy = remember { mutableStateOf(false) }
        val row = ChatRowUi(
            str(p, "full_name").ifBlank { "طالب" }, "@" + str(p, "username"), "",
            avatar = str(p, "avatar_url"), verified = p.optBoolean("is_verified"), premium = p.optBoolean("is_premium"),
        )
        MessageRow(row) {
            if (!busy.value) scope.launch {
                OpenDirectChatAction({ id, name, avatar ->
                    search.value = false
                    onOpen(id, name ?: "", avatar ?: "")
                }, p, busy, searchMsg, str(p, "id")).run()
            }
        }
    }
}
