/*
 * Builds PostgREST query strings and filters for group chats, user and message search, mutes,
 * stars and media, along with permission checks and date labels. Every function is pure: it takes
 * strings, ids and epoch milliseconds and returns strings, booleans or null, and sends no requests
 * itself. Search input passes through cleanSearch before it is placed in an ilike pattern, and the
 * search builders return null when fewer than two characters remain. Mute expiry exists in two
 * forms: epoch milliseconds, where 0 means none, and ISO-8601 text, where blank means none.
 * muteExpiry produces the first form and muteExpiryIso converts it to the second.
 */
package com.norvenor.seunative

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId

/**
 * مساعد الدردشة الجماعية — منطق نقي بلا اعتماد على إطار: استعلامات PostgREST وفحوص الصلاحيات وتنسيق التواريخ.
 */
object GroupLogic {

  /**
   * The limit counts UTF-16 chars, because cleanTitle applies it with take after trimming.
   */
  const val TITLE_MAX = 60

  /**
   * These are message texts for the user; the functions in this object return booleans and strings
   * and never read them.
   */
  const val ERR_TITLE = "اكتب اسم المجموعة"
  const val ERR_CREATE = "تعذّر إنشاء المجموعة"
  const val LEAVE = "مغادرة المجموعة"
  const val CONFIRM_LEAVE = "مغادرة المجموعة؟"
  const val MSG_COPIED = "تم نسخ الرابط"
  const val ERR_INVITE = "تعذّر إنشاء الرابط"
  const val ERR_ACTION = "غير مسموح أو تعذّر التنفيذ"

  /** يمكن إنشاء المجموعة متى اكتُب اسم وحُدِّد عضو واحد فأكثر (وليست عملية حفظ جارية). */
  fun canCreate(title: String, selectedCount: Int, busy: Boolean = false): Boolean =
    !busy && title.trim().isNotEmpty() && selectedCount >= 1

  /** اسم المجموعة المُنظَّف — يُقصّ إلى [TITLE_MAX] حرفاً. */
  fun cleanTitle(t: String): String = t.trim().take(TITLE_MAX)

  /** تنظيف مصطلح البحث من محارف تكسر PostgREST/`.or(...)`. */
  fun cleanSearch(q: String): String = q.trim().replace(Regex("[%,()*&=#?+\\\\]"), " ").trim()

  /**
   * استعلام PostgREST لجلب المستخدمين المطابقين بالاسم/المستخدم (يعيد حتى 30).
   * [me] يُستثنى من النتائج عبر `id=neq.`. يُرجع null إن كان المصطلح أقل من حرفين بعد التنظيف.
   */
  fun searchQuery(q: String, me: String? = null): String? {
    val s = cleanSearch(q)
    if (s.length < 2) return null
    // Only spaces are percent-encoded, since cleanSearch has already replaced the separators; "ab
    // cd" becomes "ab%20cd".
    val enc = s.replace(" ", "%20")
    // In PostgREST ilike, asterisks act as wildcards, so the term matches anywhere in username or
    // full_name.
    val pat = "*$enc*"
    // A null or blank me leaves the clause empty, so the caller's own row can appear in results.
    val meClause = if (me.isNullOrBlank()) "" else "&id=neq.$me"
    return "select=*&or=(username.ilike.$pat,full_name.ilike.$pat)$meClause&limit=30"
  }

  /** استعلام PostgREST لجلب ملفات مجموعة معرَّفين بعد حذف الفارغات والمكرّرات. */
  fun profilesQuery(ids: List<String>): String {
    // Blank ids are dropped and duplicates are removed keeping first-seen order, so
    // ["a","","a","b"] gives "a,b"; an empty list yields "id=in.()".
    val uniq = ids.filter { it.isNotBlank() }.distinct().joinToString(",")
    return "select=*&id=in.($uniq)"
  }

  /** استعلام PostgREST لجلب أعضاء محادثة. */
  fun membersQuery(chatId: String): String = "select=*&chat_id=eq.$chatId"

  /** استعلام PostgREST لجلب صف محادثة واحد. */
  fun chatQuery(chatId: String): String = "select=*&id=eq.$chatId"

  /** عدّ وسائط المجموعة (صور/فيديو/ملفات): غير محذوفة و kind ضمن [image,video,file]. */
  fun mediaCountQuery(chatId: String): String =
    "select=id&chat_id=eq.$chatId&kind=in.(image,video,file)&deleted_at=is.null&limit=10000"

  /** آخر 12 من وسائط المجموعة غير المحذوفة، الأحدث أولاً. */
  fun mediaRecentQuery(chatId: String): String =
    "select=id,kind,media_path,media_name&chat_id=eq.$chatId&kind=in.(image,video,file)&deleted_at=is.null&order=created_at.desc&limit=12"

  /** يستخرج مكوّن التاريخ (سنة/شهر/يوم) من طابع [iso] ويُعيده "س/ش/ي"، أو "" إن تعذّر. لا يُحوّل المنطقة الزمنية. */
  fun createdDate(iso: String): String {
    val s = iso.trim()
    // The check only requires a YYYY-MM-DD prefix; anything after index 10, such as time or
    // offset, is ignored.
    if (s.length < 10 || s[4] != '-' || s[7] != '-') return ""
    val y = s.substring(0, 4); val mo = s.substring(5, 7); val d = s.substring(8, 10)
    if (!y.all { it.isDigit() } || !mo.all { it.isDigit() } || !d.all { it.isDigit() }) return ""
    val mi = mo.toInt(); val di = d.toInt()
    // Day is not checked against month, so "-02-31" passes and returns ".../2/31"; toInt drops
    // leading zeros, so "03" prints as 3.
    if (mi !in 1..12 || di !in 1..31) return ""
    return "$y/$mi/$di"
  }

  /** يُطبّع قيمة مفردة قد تُعاد كسلسلة JSON مقتبسة فتُزال علامتا الاقتباس، أو null إن خلت أو كانت "null". */
  fun scalar(raw: String?): String? {
    // The literal text "null" is treated like an empty value and returns null.
    var s = raw?.trim() ?: ""; if (s.isEmpty() || s == "null") return null
    // Exactly one surrounding pair of quotes is removed, with no unescaping; a lone quote has
    // length 1 and is returned unchanged.
    if (s.length >= 2 && s.first() == '"' && s.last() == '"') s = s.substring(1, s.length - 1)
    return s
  }

  /** هل المستخدم مدير في القائمة (role=='admin')؟ */
  fun isAdmin(members: List<GroupMember>, uid: String?): Boolean =
    uid != null && members.any { it.userId == uid && it.role == "admin" }

  /** يمكن تبديل صلاحية عضو: أن أكون مديراً والهدف ليس نفسي. */
  fun canToggleAdmin(iAmAdmin: Boolean, target: GroupMember, uid: String?): Boolean =
    iAmAdmin && target.userId != uid

  /**
   * يمكن طرد عضو: أن أكون مديراً والهدف ليس نفسي، وإن كان الهدف مديراً فلا يطرده إلا المنشئ ([creatorId]).
   */
  fun canRemove(iAmAdmin: Boolean, target: GroupMember, uid: String?, creatorId: String?): Boolean =
    iAmAdmin && target.userId != uid && (target.role != "admin" || (creatorId != null && creatorId == uid))

  /** يمكن حفظ الاسم: أن أكون مديراً واسم جديد غير فارغ ومختلف عن الحالي. */
  fun canRename(iAmAdmin: Boolean, newTitle: String, oldTitle: String): Boolean =
    iAmAdmin && newTitle.trim().isNotEmpty() && newTitle != oldTitle

  /**
   * Trailing slashes are trimmed, so "host/" and "host" both give "host/#/join/" followed by the
   * code; a blank base returns the bare code.
   */
  fun inviteText(code: String, base: String): String =
    if (base.isNotBlank()) "${base.trimEnd('/')}/#/join/$code" else code

  /**
   * The uid becomes the first path segment, and ts keeps repeated uploads for the same chat at
   * distinct paths.
   */
  fun groupPhotoPath(uid: String, chatId: String, ts: Long): String = "$uid/group-$chatId-$ts.jpg"

  /** استعلام المحادثات المكتومة للمستخدم مع تاريخ انتهاء الكتم. */
  fun mutedChatsQuery(uid: String): String {
    return "select=chat_id,muted_until&user_id=eq.$uid"
  }

  /** استعلام فحص كتم محادثة محددة لمستخدم (صف واحد إن وُجد). */
  fun muteCheckQuery(chatId: String, uid: String): String {
    return "select=chat_id&user_id=eq.$uid&chat_id=eq.$chatId"
  }

  /** شرط حذف كتم محادثة لمستخدم (إلغاء الكتم). */
  fun muteDeleteQuery(chatId: String, uid: String): String {
    // This has no select part, so it is a filter for a delete request and matches one user's row
    // for one chat.
    return "user_id=eq.$uid&chat_id=eq.$chatId"
  }

  /** استعلام نجمات المستخدم في محادثة: آخر مُضاف أولاً، بحد أقصى 100. */
  fun starredQuery(chatId: String, uid: String): String {
    return "select=message_id,created_at&chat_id=eq.$chatId&user_id=eq.$uid&order=created_at.desc&limit=100"
  }

  /** استعلام معرّفات الرسائل المنجّمة للمستخدم في محادثة (حتى 500). */
  fun starredIdsQuery(chatId: String, uid: String): String {
    return "select=message_id&chat_id=eq.$chatId&user_id=eq.$uid&limit=500"
  }

  /** شرط حذف نجمة رسالة لمستخدم. */
  fun starredDeleteQuery(messageId: String, uid: String): String {
    // This is a delete filter keyed on user and message only, without a chat id.
    return "user_id=eq.$uid&message_id=eq.$messageId"
  }

  /** استعلام جلب رسائل بمعرّفاتها بعد حذف الفارغات والمكرّرات. */
  fun messagesByIdsQuery(ids: List<String>): String {
    val uniq = ids.filter { it.isNotBlank() }.distinct().joinToString(",")
    return "select=id,sender,body,kind,created_at&id=in.($uniq)"
  }

  fun muteExpiryIso(choice: Int, now: Long): String {
    val v = muteExpiry(choice, now)
    // An unknown choice gives 0, which maps to "" rather than the epoch. Instant.toString writes
    // UTC with a Z suffix, which OffsetDateTime.parse below accepts.
    return if (v == 0L) "" else Instant.ofEpochMilli(v).toString()
  }

  /** هل بلغ تاريخ الكتم (ISO) الآن أو تعدّاه؟ false إن كان فارغاً أو تعذّر تحليله. */
  fun muteExpiredIso(iso: String, now: Long): Boolean {
    if (iso.isBlank()) return false
    // Equality counts as expired. Text that cannot be parsed returns false, so a malformed value
    // never ends a mute.
    return try { OffsetDateTime.parse(iso).toInstant().toEpochMilli() <= now } catch (_: Exception) { false }
  }

  /** يُنسّق تاريخ الكتم (ISO) إلى "س/ش/ي" حسب المنطقة [zone] (نظير createdDate). "" إن تعذّر. */
  fun muteUntilIsoLabel(iso: String, zone: ZoneId = ZoneId.systemDefault()): String {
    if (iso.isBlank()) return ""
    // Unlike createdDate, this converts to zone first, so an instant near UTC midnight can show a
    // different day.
    return try { val d = OffsetDateTime.parse(iso).atZoneSameInstant(zone).toLocalDate(); "${d.year}/${d.monthValue}/${d.dayOfMonth}" } catch (_: Exception) { "" }
  }

  /**
   * هل ينبغي إسقاط الإشعار لأنّ مرجعه مكتوم؟
   * يخص فقط الأنواع message و mention ذات المرجع الموجود في [muted].
   */
  fun isMutedNotif(kind: String, ref: String, muted: Set<String>): Boolean {
    // Notifications of any other kind are never dropped by this check.
    if (kind != "message" && kind != "mention") return false
    return ref.isNotBlank() && muted.contains(ref)
  }

  /** استعلام بحث الرسائل: حدّ 50، حديثة أولاً. null إن كان المصطلح أقل من حرفين بعد التنظيف. */
  fun messageSearchQuery(chatId: String, q: String): String? {
    val s = cleanSearch(q)
    if (s.length < 2) return null
    // Only text messages that are not deleted are searched, so media captions stored under other
    // kinds never match.
    return "select=id,sender,body,created_at&chat_id=eq.$chatId&deleted_at=is.null&kind=eq.text&body=ilike.*${s.replace(" ", "%20")}*&order=created_at.desc&limit=50"
  }

  fun muteUntilLabel(exp: Long, zone: ZoneId = ZoneId.systemDefault()): String {
    // Zero or negative values mean no expiry and produce an empty label.
    if (exp <= 0L) return ""
    val d = Instant.ofEpochMilli(exp).atZone(zone).toLocalDate()
    return "${d.year}/${d.monthValue}/${d.dayOfMonth}"
  }

  /**
   * A value of 0 means no mute time and is never expired; negative values count as expired.
   */
  fun muteExpired(exp: Long, now: Long): Boolean = exp != 0L && exp <= now

  /** 0 → ثماني ساعات، 1 → أسبوع، غير ذلك → 0. */
  fun muteExpiry(choice: Int, now: Long): Long = when (choice) {
    // 8 × 3,600,000 = 28,800,000 ms after now.
    0 -> now + 8L * 3600_000L
    // 7 × 24 × 3,600,000 = 604,800,000 ms, one week after now.
    1 -> now + 7L * 24L * 3600_000L
    else -> 0L
  }
}
