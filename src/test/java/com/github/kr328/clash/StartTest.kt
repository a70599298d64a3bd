/*
 * Starts the server from `startStandIns`, launches `HomeActivity` and follows the intent it starts
 * to `LoginActivity`, whose fields and texts are checked. When the `start.email` property is set,
 * it fills the login form, clicks the first button, and waits for the next started activity, which
 * it opens and dumps. `views` walks the tree in pre-order, and `show` prints and saves the screen.
 * The server is stopped in a finally block, so a failed assertion or the early return leaves
 * nothing running.
 */
package com.github.kr328.clash

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.github.kr328.clash.stub.startStandIns
import com.onevms.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start: the launcher activity, with nobody logged in, hands off to the login screen.
 * start.sh runs this test; it prints what the screen shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun launcherShowsLoginWhenNobodyIsLoggedIn() {
        val server = startStandIns()
        try {
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
            // Idling lets HomeActivity post its redirect, so the start is recorded before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(home.get()).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, next.component!!.className)

            val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
            // Fifty rounds give roughly a second for background work, such as loading the banner,
            // to reach the screen.
            repeat(50) { idle() }
            val root = login.window.decorView
            assertNotNull(root.findViewById(R.id.email_field))
            assertNotNull(root.findViewById(R.id.password_field))
            assertNotNull(root.findViewById(R.id.banner))
            // The login string must be among the visible texts or hints returned by `show`.
            assertTrue(login.getString(R.string.login) in show(root, "start"))

            // start.sh -Dstart.email=... -Dstart.password=... logs in and shows Home.
            val email = System.getProperty("start.email") ?: return
            root.findViewById<TextView>(R.id.email_field).text = email
            root.findViewById<TextView>(R.id.password_field).text = System.getProperty("start.password").orEmpty()
            // The first Button in pre-order, counting from the root, is the one clicked.
            views(root).first { it is Button }.performClick()
            var started: Intent? = null
            // Polls up to 500 times. A round with no intent idles for about 20 ms, which makes
            // about ten seconds in all, and intents without a component are skipped. If nothing
            // comes, `started` stays null and the activity is built without an intent.
            repeat(500) { if (started == null) started = shadowOf(login).nextStartedActivity?.takeIf { it.component != null } ?: null.also { idle() } }
            val homeRoot = Robolectric.buildActivity(HomeActivity::class.java, started).setup().get().window.decorView
            repeat(50) { idle() }
            show(homeRoot, "home")
        } finally {
            server.stop(0)
        }
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives background threads time to post work that the next idle then runs.
        Thread.sleep(20)
    }

    /**
     * Pre-order flattening: the view itself, then each child's subtree in child order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Prints the texts the screen shows and saves it as target/<name>.png. */
    private fun show(root: View, name: String): List<String> {
        // Only shown TextViews count; both text and hint are taken, and blanks are dropped.
        val shown = views(root).filterIsInstance<TextView>().filter { it.isShown }
            .flatMap { listOf(it.text.toString(), it.hint?.toString().orEmpty()) }.filter { it.isNotBlank() }
        println("Screen ($name): " + shown.joinToString(" | "))
        // This needs a laid-out root, because createBitmap throws on a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the stream cannot be opened if the
        // target directory does not exist.
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return shown
    }
}
