/*
 * Robolectric tests of the login flow and the login helpers. They cover field validation, the
 * server login that imports every package, signed config verification, config generation from node
 * lines, announcement rendering and the login banner. Tests that need the API start the local
 * server from startStandIns and stop it in finally. loginScreen reaches LoginActivity the way a
 * logged-out user does, through the redirect from Home. The announcement and banner tests read
 * shared DynamicConfig state, which the banner test clears afterwards.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.github.kr328.clash.design.databinding.DesignLoginBindingImpl
import com.github.kr328.clash.login.DynamicConfig
import com.github.kr328.clash.login.LoginApi
import com.github.kr328.clash.login.LoginConfigGenerator
import com.github.kr328.clash.store.LoginStore
import com.github.kr328.clash.stub.Signing
import com.github.kr328.clash.stub.startStandIns
import com.github.kr328.clash.util.withProfile
import com.google.android.material.textfield.TextInputLayout
import com.onevms.app.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.yaml.snakeyaml.Yaml

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Flushes the main looper up to 300 times with 20 ms sleeps, returning early once until holds.
     */
    private fun idle(until: () -> Boolean) {
        for (i in 0 until 300) { shadowOf(Looper.getMainLooper()).idle(); if (until()) return; Thread.sleep(20) }
    }

    /**
     * A logged-out Home is expected to start LoginActivity. That intent is then built into a real
     * activity. single() throws unless exactly one LoginActivity start was recorded.
     */
    private fun loginScreen(): Activity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle { true }
        val next = generateSequence { shadowOf(home).nextStartedActivity }.toList()
        val a = Robolectric.buildActivity(LoginActivity::class.java, next.single { it.component?.className == LoginActivity::class.java.name }).setup().get()
        idle { a.findViewById<View>(R.id.email_field) != null }
        return a
    }

    /**
     * Fills both fields and clicks the binding view that submits the form.
     */
    private fun submit(a: Activity, email: String, password: String) {
        a.findViewById<EditText>(R.id.email_field).setText(email)
        a.findViewById<EditText>(R.id.password_field).setText(password)
        (a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).tag as DesignLoginBindingImpl).mboundView4.performClick()
    }

    /**
     * Returns null while the layout shows no error.
     */
    private fun error(a: Activity, id: Int) = a.findViewById<TextInputLayout>(id).error?.toString()

    // Field errors, wrong password, then a good login imports every package and opens Home.
    @Test
    fun loginImportsPackagesAndOpensHome() {
        val server = startStandIns()
        try {
            val a = loginScreen()
            // A missing domain fails e-mail validation before the password is checked.
            submit(a, "demo@", "x")
            assertEquals(a.getString(R.string.login_invalid_email), error(a, R.id.email_layout))
            // The e-mail error clears on the next submit, and the blank password is reported next.
            submit(a, "demo@example.com", "")
            assertNull(error(a, R.id.email_layout))
            assertEquals(a.getString(R.string.should_not_be_blank), error(a, R.id.password_layout))
            // A wrong password reaches the server and comes back as login_auth_failed, which
            // leaves the user logged out.
            submit(a, "demo@example.com", "wrong")
            idle { error(a, R.id.password_layout) == a.getString(R.string.login_auth_failed) }
            assertEquals(a.getString(R.string.login_auth_failed), error(a, R.id.password_layout))
            assertFalse(LoginStore(app).loggedIn)

            // Surrounding spaces are trimmed, since the stored e-mail is asserted without them.
            submit(a, " demo@example.com ", "demo-pass")
            idle { a.isFinishing }
            val next = shadowOf(a).nextStartedActivity
            assertEquals(HomeActivity::class.java.name, next.component!!.className)
            assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            val store = LoginStore(app)
            assertEquals("demo@example.com" to "demo-pass", store.email to store.password)
            val profiles = runBlocking { withProfile { queryAll() } }
            // Both packages become imported profiles in server order. The bindings for the e-mail
            // map to exactly those profile uuids, and the first profile becomes active.
            assertEquals(listOf("Standard", "Lite"), profiles.map { it.name })
            assertTrue(profiles.all { it.imported })
            assertEquals(profiles.map { it.uuid }.toSet(), store.bindings(store.email).values.toSet())
            assertEquals(profiles[0].uuid, runBlocking { withProfile { queryActive() } }?.uuid)
            // Even after logout, the login form is prefilled with the last e-mail.
            assertEquals("demo@example.com", loginScreenEmail())
        } finally {
            server.stop(0)
        }
    }

    /**
     * Logs out, then opens a new login screen and reads its e-mail field.
     */
    private fun loginScreenEmail(): String {
        LoginStore(app).logout()
        return loginScreen().findViewById<EditText>(R.id.email_field).text.toString()
    }

    // With the API unreachable the login ends in a network-error toast.
    @Test
    fun unreachableApiShowsToast() {
        // No server is started here, so the login fails with a network error.
        val a = loginScreen()
        submit(a, "demo@example.com", "demo-pass")
        idle { ShadowToast.getTextOfLatestToast() != null }
        // Formatting with an empty argument yields the fixed part of the message, so the check
        // ignores the error detail. This assumes the placeholder ends the format.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.format_login_network_error, "")))
        assertFalse(LoginStore(app).loggedIn)
    }

    // A signed document is accepted, a tampered one rejected.
    @Test
    fun decryptVerifyChecksSignature() {
        // The expiry is in epoch seconds, 60 s ahead, so the blob is still valid.
        val blob = Signing.sign("""{"api":["https://localhost/api"]}""", System.currentTimeMillis() / 1000 + 60)
        assertEquals("https://localhost/api", DynamicConfig.decryptVerify(blob).getJSONArray("api").getString(0))
        // Replaces the character at index 40 with a different one (a becomes b, anything else
        // becomes a), so the blob always changes.
        val tampered = blob.substring(0, 40) + (if (blob[40] == 'a') 'b' else 'a') + blob.substring(41)
        assertThrows(Exception::class.java) { DynamicConfig.decryptVerify(tampered) }
        // An expiry 1 s in the past must be rejected, just as a tampered blob is.
        val expired = Signing.sign("{}", System.currentTimeMillis() / 1000 - 1)
        assertThrows(Exception::class.java) { DynamicConfig.decryptVerify(expired) }
    }

    // Node lines of each format become proxies with their fields.
    @Test
    fun configGeneratorWritesEveryNodeFormat() {
        // Pipe-separated node lines, one per protocol. Empty fields stand for unset options.
        val nodes = arrayListOf(
            "hy2|H|h.example|443|1|h.sni|obfs-pw|salamander||20000:30000|30",
            "anytls|A|a.example|8443|a.sni|0|h2, http/1.1",
            "tuic|T: 1|t.example|443|t-pw|t.sni|0|bbr|h3",
            "vless|R|r.example|443|xtls-rprx-vision|chrome|r.sni|PUBKEY|tcp||ab12||reality|",
            "vless|W|w.example|443||chrome|w.sni||ws|||/ws|tls|w.sni+https://dns.example/dns-query",
            "vmess|M|m.example|10086||tls|m.host|/vm|ws||2",
        )
        val template = app.resources.openRawResource(R.raw.login_template).bufferedReader().readText()
        // The 2G in the header equals the difference of the two sizes passed, 3 GiB and 1 GiB. u-1
        // appears in each proxy as its password or uuid.
        val out = LoginConfigGenerator.generate(template, LoginApi.Package("Pkg", "u-1", 1L shl 30, 3L shl 30, "", nodes))
        // SnakeYAML loads small numbers as Integer, which is why ports and intervals are compared
        // as Int.
        val doc = Yaml().load<Map<String, List<Map<String, Any>>>>(out)
        val p = doc["proxies"]!!.associateBy { it["name"] }
        val names = listOf("H", "A", "T: 1", "R", "W", "M")
        val groups = doc["proxy-groups"]!!.associate { it["name"] to it["proxies"] }
        // The main group lists the auto group followed by every node. The auto group lists the
        // nodes alone. The name with a colon survives YAML quoting.
        assertEquals(mapOf("\uD83D\uDD30 节点选择" to listOf("♻️ 自动选择") + names, "♻️ 自动选择" to names), groups)
        // The hy2 port range written with a colon comes out with a dash, and the obfs fields carry
        // over.
        assertEquals(listOf("hysteria2", "20000-30000", 30, "u-1", "h.sni", true, "salamander", "obfs-pw"),
            listOf("type", "ports", "hop-interval", "password", "sni", "skip-cert-verify", "obfs", "obfs-password").map { p["H"]!![it] })
        // The comma-and-space ALPN field is split and trimmed into a list. This node has no
        // skip-cert-verify key, so the lookup gives null.
        assertEquals(listOf("anytls", 8443, "u-1", "a.sni", listOf("h2", "http/1.1"), null),
            listOf("type", "port", "password", "sni", "alpn", "skip-cert-verify").map { p["A"]!![it] })
        assertEquals(listOf("tuic", "u-1", "t-pw", "t.sni", "bbr", listOf("h3")),
            listOf("type", "uuid", "password", "sni", "congestion-controller", "alpn").map { p["T: 1"]!![it] })
        // The reality fields are gathered into reality-opts with the public key and short id.
        assertEquals(listOf("vless", "tcp", true, "xtls-rprx-vision", "r.sni", mapOf("public-key" to "PUBKEY", "short-id" to "ab12"), "chrome"),
            listOf("type", "network", "tls", "flow", "servername", "reality-opts", "client-fingerprint").map { p["R"]!![it] })
        assertEquals(listOf("ws", true, mapOf("enable" to true), mapOf("path" to "/ws", "headers" to mapOf("Host" to "w.sni"))),
            listOf("network", "tls", "ech-opts", "ws-opts").map { p["W"]!![it] })
        assertEquals(listOf("vmess", 10086, "u-1", 2, "ws", mapOf("path" to "/vm", "headers" to mapOf("Host" to "m.host")), true, "m.host"),
            listOf("type", "port", "uuid", "alterId", "network", "ws-opts", "tls", "servername").map { p["M"]!![it] })
        // The text after the plus in the W line becomes an ech-dns-policy entry. It pairs that DNS
        // address with the host named before the plus.
        assertEquals(listOf(mapOf("dns" to listOf("https://dns.example/dns-query"), "domain" to listOf("w.sni"))), doc["ech-dns-policy"])
        // The header starts with the package name, then the traffic and expiry lines. The empty
        // fifth argument yields the expiry text shown.
        assertTrue(out.startsWith("# Pkg\n# ⛽ 剩余流量:2G\n# 📅 到期时间:长期有效"))
        // nodeNames yields the same names from the node lines alone, with the other package fields
        // empty or zero.
        assertEquals(names, LoginConfigGenerator.nodeNames(LoginApi.Package("", "", 0, 0, "", nodes)))
    }

    // No document -> announcement_empty; the document is rendered by setContent's rules.
    @Test
    fun announcementRendersHtmlRules() {
        // Before any refresh there is no document, so the screen shows announcement_empty.
        val empty = Robolectric.buildActivity(AnnouncementActivity::class.java).setup().get().findViewById<TextView>(R.id.content)
        idle { empty.text.isNotEmpty() }
        assertEquals(app.getString(R.string.announcement_empty), empty.text.toString())
        val server = startStandIns()
        try {
            // Fetches the document from the local server into DynamicConfig, where the next screen
            // reads it.
            runBlocking { DynamicConfig.refresh(app) }
            val content = Robolectric.buildActivity(AnnouncementActivity::class.java).setup().get().findViewById<TextView>(R.id.content)
            idle { content.text.contains("Welcome") }
            val text = content.text as Spanned
            // Both links must survive rendering in document order, with exactly one colour span.
            assertEquals(listOf("https://status.example/", "https://help.example/faq"),
                text.getSpans(0, text.length, URLSpan::class.java).map { it.url })
            assertEquals(Color.parseColor("#ff00aa"), text.getSpans(0, text.length, ForegroundColorSpan::class.java).single().foregroundColor)
            // Trailing newlines from the rendered HTML are trimmed.
            assertFalse(text.endsWith("\n"))
        } finally {
            server.stop(0)
        }
    }

    // The banner opens the announcement only when there is one; closing dismisses it and Hello follows.
    @Test
    fun bannerOpensAndDismisses() {
        val empty = loginScreen()
        idle { true }
        // With no announcement, openAnnouncementFromBanner starts nothing.
        empty.findViewById<View>(R.id.banner).performClick()
        idle { true }
        assertNull(shadowOf(empty).nextStartedActivity)

        val server = startStandIns()
        try {
            runBlocking { DynamicConfig.refresh(app) }
            // A new LoginActivity is built so that its first start shows the refreshed banner.
            val c = Robolectric.buildActivity(LoginActivity::class.java).setup()
            val a = c.get()
            idle { a.findViewById<TextView?>(R.id.banner_text)?.text?.startsWith("Welcome!") == true }
            val text = a.findViewById<TextView>(R.id.banner_text)
            a.findViewById<View>(R.id.banner).performClick()
            idle { shadowOf(a).peekNextStartedActivity() != null }
            assertEquals(AnnouncementActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            // Closing the banner records welcome-1 in DynamicConfig.dismissedBanners.
            a.findViewById<View>(R.id.banner_close).performClick()
            idle { "welcome-1" in DynamicConfig.dismissedBanners }
            assertTrue("welcome-1" in DynamicConfig.dismissedBanners)
            // Re-entering STARTED reruns the repeatOnLifecycle block in keepRemoteContentFresh.
            // With the banner dismissed, it now shows banner_hello and stays visible.
            c.pause().stop().start().resume()
            idle { text.text == a.getString(R.string.banner_hello) }
            assertEquals(a.getString(R.string.banner_hello), text.text)
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.banner).visibility)
        } finally {
            // dismissedBanners outlives the activity, so it is cleared to keep the dismissal out
            // of other tests.
            DynamicConfig.dismissedBanners.clear()
            server.stop(0)
        }
    }
}
