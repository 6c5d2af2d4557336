/*
 * Backend stand-in for tests and the start: the tables. Rows are JSONObjects in per-table lists (a table
 * appears on first use). A PostgREST-style engine filters (eq, neq, gt, gte, lt, lte, in, is, like, ilike,
 * cs, not., or=(..), and=(..)), orders, pages and projects them for GET, PATCH, DELETE and Db.select;
 * POST inserts (or upserts) rows, running the defaults and afterInsert hooks.
 */
package standin

import java.util.Collections
import java.util.IdentityHashMap
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

private typealias Cond = (JSONObject) -> Boolean

class Db internal constructor(private val lock: Any) {
    private val tables = HashMap<String, MutableList<JSONObject>>()
    internal val rules = HashMap<String, MutableList<(String?, JSONObject) -> Boolean>>()
    internal val defaults = HashMap<String, MutableList<(JSONObject) -> Unit>>()
    internal val after = HashMap<String, MutableList<(JSONObject) -> Unit>>()

    /** The table's stored rows themselves (live, in insertion order); no rules apply. */
    fun rows(table: String): MutableList<JSONObject> = synchronized(lock) { tables.getOrPut(table) { mutableListOf() } }

    /** Inserts like POST (id, created_at, defaults, store, afterInsert) and returns the stored row. */
    fun insert(table: String, row: JSONObject): JSONObject = synchronized(lock) { write(table, listOf(row), null, false).single() }

    /** Same engine as HTTP GET, e.g. select("posts", "select=id,title&author=eq.$uid&order=created_at.desc"); rules apply for [uid]. */
    fun select(table: String, query: String, uid: String? = null): List<JSONObject> = synchronized(lock) {
        val params = parseQuery(query.removePrefix("?"))
        project(page(find(table, params, uid), params), params.get("select"))
    }

    internal fun handle(req: Req): Resp {
        val table = req.seg[2]
        val repr = req.prefer("return=representation")
        val select = req.param("select")
        return when (req.method) {
            "GET" -> {
                val all = find(table, req.params, req.uid)
                val rows = page(all, req.params)
                val from = req.param("offset")?.toIntOrNull() ?: 0
                val total = if (req.prefer("count=exact")) all.size.toString() else "*"
                val range = if (rows.isEmpty()) "*/$total" else "$from-${from + rows.size - 1}/$total"
                answer(req, 200, project(rows, select), mapOf("Content-Range" to range))
            }
            "POST" -> {
                val text = req.text().trim()
                val given = if (text.startsWith("[")) JSONArray(text).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
                else listOf(req.json())
                val merge = req.prefer("resolution=merge-duplicates")
                val ignore = req.prefer("resolution=ignore-duplicates")
                val conflict = if (merge || ignore) (req.param("on_conflict") ?: "id").split(',').map { it.trim() } else null
                val rows = write(table, given, conflict, ignore)
                if (repr) answer(req, 201, project(rows, select)) else Resp.empty(201)
            }
            "PATCH" -> {
                val patch = req.json()
                val rows = find(table, req.params, req.uid).let { page(it, req.params) }
                for (r in rows) for (k in patch.keys()) r.put(k, patch.get(k))
                if (repr) answer(req, 200, project(rows, select)) else Resp.empty(204)
            }
            "DELETE" -> {
                val rows = find(table, req.params, req.uid).let { page(it, req.params) }
                val gone = Collections.newSetFromMap(IdentityHashMap<JSONObject, Boolean>()).apply { addAll(rows) }
                rows(table).removeAll { it in gone }
                if (repr) answer(req, 200, project(rows, select)) else Resp.empty(204)
            }
            else -> throw ApiException(405, "Method not allowed", "method_not_allowed")
        }
    }

    /** An array, or with Accept: application/vnd.pgrst.object+json exactly one object. */
    private fun answer(req: Req, status: Int, rows: List<JSONObject>, headers: Map<String, String> = emptyMap()): Resp {
        if (req.header("Accept")?.contains("vnd.pgrst.object") != true) return Resp.json(status, rows, headers)
        if (rows.size != 1) throw ApiException(406, "JSON object requested, multiple (or no) rows returned", "PGRST116")
        return Resp.json(status, rows[0], headers)
    }

    /**
     * Inserts [given] rows; with [conflict] columns a row equal on all of them to a stored one updates it
     * instead (or is skipped when [ignore]). All new rows are checked before any is stored.
     */
    private fun write(table: String, given: List<JSONObject>, conflict: List<String>?, ignore: Boolean): List<JSONObject> {
        val stored = rows(table)
        val plan = given.map { g ->
            val hit = conflict?.let { cols ->
                stored.firstOrNull { r -> cols.all { c -> !isNull(g.opt(c)) && !isNull(r.opt(c)) && cmp(r.opt(c), str(g.opt(c))) == 0 } }
            }
            g to hit
        }
        val fresh = plan.filter { it.second == null }.map { (g, _) ->
            val row = JSONObject(g.toString())
            if (isNull(row.opt("id"))) row.put("id", UUID.randomUUID().toString())
            if (isNull(row.opt("created_at"))) row.put("created_at", isoNow())
            defaults[table]?.forEach { it(row) }
            row
        }
        val ids = stored.map { it.str("id") }.toMutableSet()
        for (row in fresh) {
            if (!ids.add(row.str("id"))) {
                throw ApiException(409, "duplicate key value violates unique constraint \"${table}_pkey\"", "23505")
            }
        }
        val out = ArrayList<JSONObject>()
        var next = 0
        for ((g, hit) in plan) {
            if (hit == null) {
                val row = fresh[next++]
                stored.add(row)
                out.add(row)
            } else if (!ignore) {
                for (k in g.keys()) hit.put(k, g.get(k))
                out.add(hit)
            }
        }
        fresh.forEach { row -> after[table]?.forEach { it(row) } }
        return out
    }

    /** The stored rows visible to [uid] that pass every filter in [params], ordered by `order`. */
    private fun find(table: String, params: List<Pair<String, String>>, uid: String?): List<JSONObject> {
        val conds = params.mapNotNull { (k, v) ->
            when (k) {
                in RESERVED -> null
                "or" -> group(v, any = true)
                "and" -> group(v, any = false)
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

    /** Copies of [rows] with only the selected columns: `*`, `col`, `alias:col`; embedded resources are left out. */
    private fun project(rows: List<JSONObject>, select: String?): List<JSONObject> {
        val cols = split(select ?: "*").map { it.trim() }.filter { it.isNotEmpty() && '(' !in it }
        return rows.map { r ->
            if (cols.isEmpty() || cols == listOf("*")) return@map JSONObject(r.toString())
            val out = JSONObject()
            for (c in cols) {
                if (c == "*") { for (k in r.keys()) out.put(k, r.get(k)) ; continue }
                val alias = c.substringBefore(':')
                val col = c.substringAfter(':').substringBefore("::")
                out.put(alias, r.opt(col) ?: JSONObject.NULL)
            }
            JSONObject(out.toString())
        }
    }

    private fun order(spec: String): Comparator<JSONObject> {
        val keys = spec.split(',').filter { it.isNotBlank() }.map { it.trim().split('.') }
        return Comparator { a, b ->
            for (k in keys) {
                val (x, y) = a.opt(k[0]) to b.opt(k[0])
                val nullsFirst = "nullsfirst" in k
                val c = when {
                    isNull(x) && isNull(y) -> 0
                    isNull(x) -> if (nullsFirst) -1 else 1
                    isNull(y) -> if (nullsFirst) 1 else -1
                    "desc" in k -> -cmp(x, str(y))
                    else -> cmp(x, str(y))
                }
                if (c != 0) return@Comparator c
            }
            0
        }
    }

    /** `(a.eq.1,b.in.(2,3),and(c.gt.4,d.is.null))` as one condition: any part ([any]) or all parts. */
    private fun group(s: String, any: Boolean): Cond {
        val t = s.trim()
        if (!t.startsWith("(") || !t.endsWith(")")) throw ApiException(400, "failed to parse logic tree ($s)", "PGRST100")
        val parts = split(t.substring(1, t.length - 1)).map { it.trim() }.filter { it.isNotEmpty() }.map { item ->
            when {
                item.startsWith("or(") -> group(item.substring(2), true)
                item.startsWith("and(") -> group(item.substring(3), false)
                '.' in item -> filter(item.substringBefore('.'), item.substringAfter('.'))
                else -> throw ApiException(400, "failed to parse logic tree ($s)", "PGRST100")
            }
        }
        return if (any) { r -> parts.any { it(r) } } else { r -> parts.all { it(r) } }
    }

    /** The condition `col=<expr>`, expr like `eq.5`, `in.(a,"b c")`, `is.null`, `not.ilike.*x*`. A null value matches only `is.null`. */
    private fun filter(col: String, expr: String): Cond {
        if (expr.startsWith("not.")) {
            val f = filter(col, expr.substring(4))
            return if (expr.startsWith("not.is.")) { r -> !f(r) } else { r -> !isNull(r.opt(col)) && !f(r) }
        }
        val op = expr.substringBefore('.')
        if (op == expr) throw ApiException(400, "failed to parse filter ($col=$expr)", "PGRST100")
        val arg = unquote(expr.substringAfter('.'))
        fun test(p: (Any) -> Boolean): Cond = { r -> r.opt(col).let { !isNull(it) && p(it!!) } }
        return when (op) {
            "eq" -> test { cmp(it, arg) == 0 }
            "neq" -> test { cmp(it, arg) != 0 }
            "gt" -> test { cmp(it, arg) > 0 }
            "gte" -> test { cmp(it, arg) >= 0 }
            "lt" -> test { cmp(it, arg) < 0 }
            "lte" -> test { cmp(it, arg) <= 0 }
            "in" -> list(arg).let { set -> test { v -> set.any { cmp(v, it) == 0 } } }
            "cs" -> list(arg).let { want -> test { v -> v is JSONArray && want.all { w -> (0 until v.length()).any { cmp(v.get(it), w) == 0 } } } }
            "like", "ilike" -> like(arg, op == "ilike").let { re -> test { re.matches(str(it)) } }
            "is" -> when (arg.lowercase()) {
                "null" -> { r -> isNull(r.opt(col)) }
                "true" -> { r -> r.opt(col) == true }
                "false" -> { r -> r.opt(col) == false }
                else -> throw ApiException(400, "failed to parse filter ($col=$expr)", "PGRST100")
            }
            else -> throw ApiException(400, "unknown operator \"$op\" in $col=$expr", "PGRST100")
        }
    }

    private fun like(pattern: String, ignoreCase: Boolean): Regex {
        val re = pattern.split('*', '%').joinToString(".*") { Regex.escape(it) }
        return if (ignoreCase) Regex(re, setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)) else Regex(re, RegexOption.DOT_MATCHES_ALL)
    }

    private companion object {
        val RESERVED = setOf("select", "order", "limit", "offset", "on_conflict", "columns", "apikey")

        fun List<Pair<String, String>>.get(name: String) = lastOrNull { it.first == name }?.second

        /** `(a,"b,c")` or `{a,b}` as its items, quotes removed. */
        fun list(arg: String): List<String> {
            val inner = arg.trim().removePrefix("(").removePrefix("{").removeSuffix(")").removeSuffix("}")
            return if (inner.isBlank()) emptyList() else split(inner).map { unquote(it.trim()) }
        }

        fun unquote(s: String) = if (s.length >= 2 && s.startsWith("\"") && s.endsWith("\"")) s.substring(1, s.length - 1).replace("\\\"", "\"") else s

        /** Splits at commas outside parentheses and double quotes. */
        fun split(s: String): List<String> {
            val out = ArrayList<String>()
            var depth = 0
            var quoted = false
            var start = 0
            var i = 0
            while (i < s.length) {
                when (s[i]) {
                    '\\' -> if (quoted) i++
                    '"' -> quoted = !quoted
                    '(' -> if (!quoted) depth++
                    ')' -> if (!quoted) depth--
                    ',' -> if (!quoted && depth == 0) { out.add(s.substring(start, i)); start = i + 1 }
                }
                i++
            }
            out.add(s.substring(start))
            return out
        }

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
