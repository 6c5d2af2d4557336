/*
 * Shows the library: a searchable, filterable list of items fetched from the server, plus panels
 * for redeeming access codes and uploading. LibraryScreen owns all the state and passes it to
 * LibraryContent as plain values and change callbacks. A LaunchedEffect keyed on the query, the
 * filters and a reload counter refetches the list after a short pause. Raising the counter after
 * an upload or a redeemed code forces a fresh fetch. Opening an item or starting an upload
 * replaces the whole list with a full-screen viewer or a form until it closes.
 */
package com.norvenor.seunative

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/* ── Filter chips, three to a row ─────────────── */

@Composable
fun LibraryChips(
    options: List<Pair<String, String>>,
    selected: String,
    modifier: Modifier = Modifier,
    onSelect: (String) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Splits the options into rows of three, so seven options give rows of 3, 3 and 1.
        options.chunked(3).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A chip counts as selected when its key matches; the label is only displayed.
                row.forEach { (key, label) ->
                    FilterChip(
                        selected = selected == key,
                        onClick = { onSelect(key) },
                        label = { Text(label, fontSize = 12.sp) },
                        modifier = Modifier.weight(1f),
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = Navy,
                            selectedLabelColor = Color.White
                        )
                    )
                }
                // Pads a short last row with weighted spacers so every chip keeps a third of the
                // width; a row of one chip gets two spacers.
                repeat(3 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
fun LibraryContent(
    items: List<JSONObject>,
    locked: List<JSONObject>,
    loading: Boolean,
    err: String,
    info: String,
    q: String,
    onQ: (String) -> Unit,
    f: LibFilters,
    onF: (LibFilters) -> Unit,
    code: String,
    onCode: (String) -> Unit,
    onRedeem: () -> Unit,
    canUpload: Boolean,
    onUpload: () -> Unit,
    onOpen: (JSONObject) -> Unit,
    onDownload: (JSONObject) -> Unit
) {
    // Rebuilt on every recomposition; the filter bar, the count and the empty check use these
    // cards, while the list itself renders the raw JSON items.
    val cards = items.map { libCardOf(it) }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            // search
            LibrarySearchBarItem(q, onQ)(this)
        }
        item {
            // filters
            LibraryFilterRow(f, cards, onF)(this)
        }
        item {
            // result count
            if (!loading) Text("${cards.size}", fontSize = 12.sp)
        }
        // While loading, the spinner replaces the empty state; the empty state appears only when
        // there are no cards and no error.
        if (loading) {
            item { LibraryLoadingLabel(loading, cards)(this) }
        } else if (cards.isEmpty() && err.isBlank()) {
            item { Empty("لا توجد ملفات") }
        }
        // Items are keyed by their id, so ids must be distinct within the list, because LazyColumn
        // requires unique keys.
        items(items.size, key = { str(items[it], "id") }) { i -> LibraryContentItem(items, onOpen, onDownload)(this, i) }
        // Added on every pass; err is blank when the last fetch succeeded.
        item { ErrorLine(err) }
        if (canUpload) {
            item { LibUploadButton(onUpload) }
        }
        item {
            LibInfoPanel(info, locked, code, onCode, onRedeem)
        }
        item {
            LibFooter()
        }
    }
}

/**
 * An item counts as video if content_type contains "video" or file_path ends in .mp4 or .webm,
 * ignoring case. It is marked open unless locked is true or access is "premium" or "paid", so
 * access "paid" gives a closed card. A blank college falls back to department.
 */
fun libCardOf(o: JSONObject): LibCard {
    val ct = str(o, "content_type")
    return LibCard(
        str(o, "id"),
        str(o, "title"),
        str(o, "lecturer"),
        str(o, "college").ifBlank { str(o, "department") },
        str(o, "academic_year"),
        str(o, "semester"),
        ct.contains("video") ||
            str(o, "file_path").endsWith(".mp4", true) || str(o, "file_path").endsWith(".webm", true),
        !(o.optBoolean("locked", false) || str(o, "access") == "premium" || str(o, "access") == "paid"),
        o.optBoolean("allow_download", false),
        str(o, "subject")
    )
}

/* ── The library screen: search, filters and the card list ───────── */

@Composable
fun LibraryScreen() {
    var items by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val lockedS = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val locked by lockedS
    var loading by remember { mutableStateOf(true) }
    val errS = remember { mutableStateOf("") }
    var err by errS
    val infoS = remember { mutableStateOf("") }
    val info by infoS
    val qS = remember { mutableStateOf("") }
    var q by qS
    val fS = remember { mutableStateOf(LibFilters()) }
    var f by fS
    val codeS = remember { mutableStateOf("") }
    var code by codeS
    var canUpload by remember { mutableStateOf(false) }
    var uploading by remember { mutableStateOf(false) }
    val reload = remember { mutableIntStateOf(0) }
    var viewing by remember { mutableStateOf<JSONObject?>(null) }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // Locked content (for the redeem-code panel) and whether this account may upload.
    LaunchedEffect(Unit) {
        loadLocked(lockedS)
        try {
            // The role comes from the first row; if there is no row or no role, it is an empty
            // string and grants nothing.
            val role = io { LibraryScreenRoleRows() }.firstOrNull()?.let { str(it, "role") } ?: ""
            // An owner may always upload; an admin needs can_upload true. Because of the
            // short-circuit &&, the permission is fetched only for admins.
            canUpload = role == "owner" || (role == "admin" &&
                io { LibraryScreenAdminPermissions() }.firstOrNull()?.optBoolean("can_upload", false) == true)
        } catch (e: Exception) {
        }
    }

    // Any change to a key cancels the pending delay and restarts it, so quick typing triggers only
    // one fetch for the last value.
    LaunchedEffect(q, f, reload.intValue) {
        delay(250) // debounce typing
        try { items = io { LibraryScreenLibraryItems(qS, fS)() }; err = "" }
        catch (e: ApiError) { err = e.message ?: "خطأ" }
        catch (e: Exception) { if (e is CancellationException) throw e; err = "تعذر الاتصال بالخادم" }
        // Cleared after the first attempt whether it succeeded or failed, and never set true
        // again, so later refetches keep the old list on screen.
        loading = false
    }

    // Full-screen viewer takes over while an item is open (system back closes it).
    viewing?.let { o ->
        BackHandler { viewing = null }
        DisposableEffect(Unit, effect = LibraryViewerOpenEffect)
        LibraryViewer(o, items, { viewing = it }, { viewing = null },
            ViewerChrome.onBell, ViewerChrome.onGear, ViewerChrome.badge)
        // Returning early skips the list entirely; its state survives because it lives in this
        // function's remembered values.
        return
    }
    if (uploading) {
        BackHandler { uploading = false }
        DisposableEffect(Unit, effect = LibraryUploadOpenEffect)
        // A successful publish bumps the reload counter so the new item shows up in the refetched
        // list.
        LibraryUploadForm { published -> uploading = false; if (published) reload.intValue++ }
        return
    }

    LibraryContent(
        items = items,
        locked = locked,
        loading = loading,
        err = err,
        info = info,
        q = q,
        onQ = { q = it },
        f = f,
        onF = { f = it },
        code = code,
        onCode = { code = it },
        onRedeem = {
            scope.launch {
                // A blank code sends no request.
                if (code.isBlank()) return@launch
                // Shows the outcome in info and, once a code is accepted, refreshes the visible
                // list and the locked content.
                redeemLibraryCode(infoS, codeS, reload, lockedS)
            }
        },
        canUpload = canUpload,
        onUpload = { uploading = true },
        onOpen = { o -> viewing = o },
        onDownload = { o ->
            if (o.optBoolean("allow_download", false)) {
                // Download failures are shown in the same error line as fetch failures.
                scope.launch { openLibraryDownload(ctx, o, errS) }
            } else {
                // Reached when allow_download is missing or false, which matches the card's
                // default.
                err = "التحميل غير متاح لهذا الملف"
            }
        }
    )
}

// Content this account can't open yet; on failure the previous list stays.
internal suspend fun loadLocked(locked: MutableState<List<JSONObject>>) {
    try {
        // Keeps only the items not flagged unlocked, so the redeem panel lists what a code
        // could still open.
        locked.value = io { LibraryScreenLockedRows() }.filter { !it.optBoolean("unlocked", false) }
    } catch (e: Exception) {
    }
}
