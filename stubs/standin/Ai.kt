/*
 * Backend stand-in for tests and the start: Nova AI. No language model can be had here, so ai_chat is
 * a plain stand-in that answers from the messages it gets: it quotes the last question back with its
 * word and character counts, recalls the question before it, measures an attached image (its pixel
 * size, read from the base64 bytes) and numbers its replies, so asking again gives a new reply. Each
 * answer spends one of the caller's AI_DAILY questions a day (ai_usage rows); ai_status tells
 * {limit, used, remaining}, and ai_chat refuses once nothing remains.
 */
package standin

import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO
import org.json.JSONObject

private const val AI_DAILY = 30

internal fun StandIn.aiArea() {
    fun used(me: String) = db.rows("ai_usage").count { it.str("user_id") == me && it.str("created_at").take(10) == isoNow().take(10) }
    rpc("ai_status") { c ->
        val me = c.uid ?: throw ApiException(401, "Auth session missing!", "session_missing")
        val n = used(me)
        JSONObject().put("limit", AI_DAILY).put("used", n).put("remaining", maxOf(0, AI_DAILY - n))
    }
    rpc("ai_chat") { c ->
        val me = c.uid ?: throw ApiException(401, "Auth session missing!", "session_missing")
        if (used(me) >= AI_DAILY) throw ApiException(429, "انتهت أسئلة Nova لهذا اليوم")
        val msgs = c.args.optJSONArray("messages") ?: throw ApiException(400, "messages مطلوبة")
        val questions = (0 until msgs.length()).map { msgs.getJSONObject(it) }.filter { it.str("role") == "user" }.map { it.str("content") }
        val q = questions.lastOrNull()?.takeIf { it.isNotBlank() } ?: throw ApiException(400, "لا يوجد سؤال")
        db.insert("ai_usage", JSONObject().put("user_id", me))
        val nth = db.rows("ai_usage").count { it.str("user_id") == me }
        val words = q.split(Regex("\\s+")).count { it.isNotEmpty() }
        val lines = mutableListOf("Nova (رد رقم $nth): سؤالك «$q» فيه **$words كلمة** و${q.length} حرفاً.")
        questions.dropLast(1).lastOrNull()?.let { lines += "سؤالك السابق كان: «$it»." }
        val b64 = c.args.opt("image")
        if (!isNull(b64)) {
            val bytes = Base64.getDecoder().decode(str(b64))
            val img = ImageIO.read(ByteArrayInputStream(bytes))
            lines += if (img == null) "الصورة المرفقة (${bytes.size} بايت) لم أستطع قراءتها."
            else "الصورة المرفقة ${img.width}×${img.height} بكسل (${bytes.size} بايت)."
        }
        JSONObject().put("reply", lines.joinToString("\n"))
    }
}
