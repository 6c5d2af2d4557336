/*
 * Backend stand-in for tests and the start: the tables. Rows are JSONObjects in per-table lists (a table
 * appears on first use). A PostgREST-style engine filters (eq, neq, gt, gte, lt, lte, in, is, ilike,
 * or=(..)), orders, pages and projects them for GET, PATCH, DELETE and Db.select; POST inserts (or
 * upserts) a row, running the defaults and afterInsert hooks.
 */
package standin

import java.util.UUID
import org.json.JSONObject

private typealias Cond = (JSONObject) -> Boolean

class Db internal constructor(private val lock: Any) {
    private val tables = HashMap<String, MutableList<JSONObject>>()
    internal val rules = HashMap<String, MutableList<(String?, JSONObject) -> Boolean>>()
    /** Who may insert a row over HTTP: every check must pass for the caller, else 403 (row-level security). */
    internal val writes = HashMap<String, MutableList<(String?, JSONObject) -> Boolean>>()
    internal val defaults = HashMap<String, MutableList<(JSONObject) -> Unit>>()
    internal val after = HashMap<String, MutableList<(JSONObject) -> Unit>>()

    /** The table's stored rows themselves (live, in insertion order); no rules apply. */
    /** Views that read another table's rows, e.g. profiles_public over profiles. */
    internal val views = HashMap<String, String>()

    fun rows(table: String): MutableList<JSONObject> = synchronized(lock) { tables.getOrPut(views[table] ?: table) { mutableListOf() } }

    /** Inserts like POST (id, created_at, defaults, store, afterInsert) and returns the stored row. */
    fun insert(table: String, row: JSONObject): JSONObject = synchronized(lock) { write(table, row, null) }

    /** Same engine as HTTP GET, e.g. select("posts", "select=id,title&author=eq.$uid&order=created_at.desc"); rules apply for [uid]. */
    fun select(table: String, query: String, uid: String? = null): List<JSONObject> = synchronized(lock) {
        val params = parseQuery(query.removePrefix("?"))
        project(page(find(table, params, uid), params), params.get("select"))
    }

    internal fun handle(req: Req): Resp {
        val table = req.seg[2]
        return when (req.method) {
            "GET" -> Resp.json(200, project(page(find(table, req.params, req.uid), req.params), req.param("select")))
            "POST" -> {
                val conflict = if (req.prefer("resolution=merge-duplicates")) req.param("on_conflict")?.split(',') else null
                val given = req.json()
                if (writes[table].orEmpty().any { !it(req.uid, given) }) {
                    throw ApiException(403, "new row violates row-level security policy for table \"$table\"", "42501")
                }
                val row = write(table, given, conflict)
                if (req.prefer("return=representation")) Resp.json(201, project(listOf(row), null)) else Resp.empty(201)
            }
            "PATCH" -> {
                val patch = req.json()
                for (r in find(table, req.params, req.uid)) for (k in patch.keys()) r.put(k, patch.get(k))
                Resp.empty(204)
            }
            "DELETE" -> {
                val gone = find(table, req.params, req.uid)
                rows(table).removeAll { r -> gone.any { it === r } }
                Resp.empty(204)
            }
            else -> throw ApiException(405, "Method not allowed", "method_not_allowed")
        }
    }

    /**
     * Inserts [given]; with [conflict] columns a stored row equal to it on all of them is updated
     * with its fields instead, and returned.
     */
    private fun write(table: String, given: JSONObject, conflict: List<String>?): JSONObject {
        val stored = rows(table)
        val hit = conflict?.let { cols ->
            stored.firstOrNull { r -> cols.all { c -> !isNull(given.opt(c)) && !isNull(r.opt(c)) && cmp(r.opt(c), str(given.opt(c))) == 0 } }
        }
        if (hit != null) {
            for (k in given.keys()) hit.put(k, given.get(k))
            return hit
        }
        val row = JSONObject(given.toString())
        if (isNull(row.opt("id"))) row.put("id", UUID.randomUUID().toString())
        if (isNull(row.opt("created_at"))) row.put("created_at", isoNow())
        defaults[table]?.forEach { it(row) }
        if (stored.any { it.str("id") == row.str("id") }) {
            throw ApiException(409, "duplicate key value violates unique constraint \"${table}_pkey\"", "23505")
        }
        stored.add(row)
        after[table]?.forEach { it(row) }
        return row
    }

    /** The stored rows visible to [uid] that pass every filter in [params], ordered by `order`. */
    private fun find(table: String, params: List<Pair<String, String>>, uid: String?): List<JSONObject> {
        val conds = params.mapNotNull { (k, v) ->
            when (k) {
                in RESERVED -> null
                "or" -> or(v)
                else -> filter(k, v)
            }
        }
        val visible = rules[table].orEmpty()
        val hits = rows(table).filter { r -> conds.all { it(r) } && visible.all { it(uid, r) } }
        return params.get("order")?.let { hits.sortedWith(order(it)) } ?: hits
    }

    private fun page(rows: List<JSONObject>, params: List<Pair<String, String>>): List<JSONObject> {
        val offset = params.get("offset")?.toIntOrNull() ?: 0
        val limit = params.get("limit")?.toIntOrNull() ?: Int.MAX_VALUE
        return rows.drop(offset).take(limit)
    }

    /** Copies of [rows] with only the selected columns: `*` (or no select) for all, else a comma list. */
    private fun project(rows: List<JSONObject>, select: String?): List<JSONObject> {
        val cols = select?.split(',')?.map { it.trim() }
        return rows.map { r ->
            if (cols == null || cols == listOf("*")) return@map JSONObject(r.toString())
            val out = JSONObject()
            for (c in cols) out.put(c, r.opt(c) ?: JSONObject.NULL)
            JSONObject(out.toString())
        }
    }

    /** `col`, `col.asc`, `col.desc`, comma-separated; nulls come last ascending and first descending, as in Postgres. */
    private fun order(spec: String): Comparator<JSONObject> {
        val keys = spec.split(',').map { it.trim().split('.') }
        return Comparator { a, b ->
            for (k in keys) {
                val (x, y) = a.opt(k[0]) to b.opt(k[0])
                val c = when {
                    isNull(x) && isNull(y) -> 0
                    isNull(x) -> 1
                    isNull(y) -> -1
                    else -> cmp(x, str(y))
                }
                if (c != 0) return@Comparator if (k.getOrNull(1) == "desc") -c else c
            }
            0
        }
    }

    /** `(a.ilike.*x*,b.eq.1)` as one condition that any part passes; the parts are plain filters. */
    private fun or(s: String): Cond {
        if (!s.startsWith("(") || !s.endsWith(")")) throw ApiException(400, "failed to parse logic tree ($s)", "PGRST100")
        val parts = s.substring(1, s.length - 1).split(',').map { item ->
            if ('.' !in item) throw ApiException(400, "failed to parse logic tree ($s)", "PGRST100")
            filter(item.substringBefore('.'), item.substringAfter('.'))
        }
        return { r -> parts.any { it(r) } }
    }

    /** The condition `col=<expr>`, expr like `eq.5`, `in.(a,b)`, `is.null`, `ilike.*x*`. A null value matches only `is.null`. */
    private fun filter(col: String, expr: String): Cond {
        val op = expr.substringBefore('.')
        if (op == expr) throw ApiException(400, "failed to parse filter ($col=$expr)", "PGRST100")
        val arg = expr.substringAfter('.')
        fun test(p: (Any) -> Boolean): Cond = { r -> r.opt(col).let { !isNull(it) && p(it!!) } }
        return when (op) {
            "eq" -> test { cmp(it, arg) == 0 }
            "neq" -> test { cmp(it, arg) != 0 }
            "gt" -> test { cmp(it, arg) > 0 }
            "gte" -> test { cmp(it, arg) >= 0 }
            "lt" -> test { cmp(it, arg) < 0 }
            "lte" -> test { cmp(it, arg) <= 0 }
            "in" -> {
                val inner = arg.removePrefix("(").removeSuffix(")")
                val set = if (inner.isEmpty()) emptyList() else inner.split(',')
                test { v -> set.any { cmp(v, it) == 0 } }
            }
            "ilike" -> {
                // `*` is PostgREST's spelling of the SQL wildcard `%`; both match any run of characters.
                val re = Regex(arg.split('*', '%').joinToString(".*") { Regex.escape(it) }, setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
                test { re.matches(str(it)) }
            }
            "is" -> when (arg) {
                "null" -> { r -> isNull(r.opt(col)) }
                "true" -> { r -> r.opt(col) == true }
                "false" -> { r -> r.opt(col) == false }
                else -> throw ApiException(400, "failed to parse filter ($col=$expr)", "PGRST100")
            }
            else -> throw ApiException(400, "unknown operator \"$op\" in $col=$expr", "PGRST100")
        }
    }

    private companion object {
        val RESERVED = setOf("select", "order", "limit", "offset", "on_conflict")

        fun List<Pair<String, String>>.get(name: String) = lastOrNull { it.first == name }?.second

        /**
         * Compares a stored value with a filter value: numerically when both read as numbers, otherwise
         * as text (booleans as "true"/"false", ISO timestamps as strings).
         */
        fun cmp(v: Any?, s: String): Int {
            val a = str(v)
            val x = a.toBigDecimalOrNull()
            val y = s.toBigDecimalOrNull()
            return if (x != null && y != null) x.compareTo(y) else a.compareTo(s)
        }
    }
}
