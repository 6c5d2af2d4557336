/*
 * The start (README): the host's part and no more. It runs the backend stand-in on this machine,
 * launches MainActivity under Robolectric, prints every e-mail code the stand-in "sends", prints
 * the texts the first screen shows and saves it as target/start.png. It signs nobody in.
 * Run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.norvenor.seunative.MainActivity
import com.norvenor.seunative.R
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val server = StandIn(Uri.parse(ctx.getString(R.string.sb_url)).port, ctx.getString(R.string.sb_key)).install()
        server.auth.onCode = { email, code -> println("[stand-in] e-mail code for $email: $code") }
        server.start()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
                generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                    .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }.toList()
            }
            println("[start] the first screen shows:")
            texts.forEach { println("  $it") }
            scenario.onActivity { a ->
                val root = a.window.decorView
                val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bmp))
                File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("[start] screenshot: target/start.png")
        }
        server.stop()
    }
}
