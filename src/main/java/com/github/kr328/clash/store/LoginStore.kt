/*
 * Each simple property reads or writes one key of the "login" preferences, and each setter applies
 * at once. The three JSON properties hold serialized objects and default to "{}". bindings parses
 * one of them into a per-server map, and logout clears only the account keys.
 */
package com.github.kr328.clash.store

import android.content.Context
import com.github.kr328.clash.core.model.TunnelState
import org.json.JSONObject
import java.util.UUID

/** The logged-in account, its package profiles and the home screen's choices; kept across restarts. */
class LoginStore(context: Context) {
    private val prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE)

    class PackageInfo(val name: String, val usage: Long, val traffic: Long, val expire: String, val nodes: List<String>)

    /**
     * Setting the e-mail also records it as last_email, which logout leaves in place.
     */
    var email: String
        get() = prefs.getString("email", null) ?: ""
        set(value) = prefs.edit().putString("email", value).putString("last_email", value).apply()

    var password: String?
        get() = prefs.getString("password", null)
        set(value) = prefs.edit().putString("password", value).apply()

    val lastEmail: String
        get() = prefs.getString("last_email", null) ?: ""

    /**
     * Login state depends only on a non-empty e-mail; a stored password is not required.
     */
    val loggedIn: Boolean
        get() = email.isNotEmpty()

    var syncedAt: Long
        get() = prefs.getLong("synced_at", 0)
        set(value) = prefs.edit().putLong("synced_at", value).apply()

    /**
     * A missing or unrecognised stored name falls back to Rule instead of throwing.
     */
    var mode: TunnelState.Mode
        get() = prefs.getString("mode", null)?.let { runCatching { TunnelState.Mode.valueOf(it) }.getOrNull() }
            ?: TunnelState.Mode.Rule
        set(value) = prefs.edit().putString("mode", value.name).apply()

    var bindingsJson: String
        get() = prefs.getString("bindings", null) ?: "{}"
        set(value) = prefs.edit().putString("bindings", value).apply()

    var packagesJson: String
        get() = prefs.getString("packages", null) ?: "{}"
        set(value) = prefs.edit().putString("packages", value).apply()

    var selectionsJson: String
        get() = prefs.getString("selections", null) ?: "{}"
        set(value) = prefs.edit().putString("selections", value).apply()

    /**
     * It returns a copy, so callers never modify the set that SharedPreferences hands out.
     */
    var pendingSelections: Set<String>
        get() = prefs.getStringSet("pending_selections", null)?.toSet() ?: emptySet()
        set(value) = prefs.edit().putStringSet("pending_selections", value).apply()

    /** Package id -> profile of the account [server], as LoginSync records it. */
    fun bindings(server: String): Map<String, UUID> {
        // Servers are looked up in lowercase, so the stored keys must be lowercase too.
        val obj = JSONObject(bindingsJson).optJSONObject(server.lowercase()) ?: return emptyMap()
        // Entries whose value is not a valid UUID string are skipped instead of failing the whole
        // map.
        return obj.keys().asSequence()
            .mapNotNull { key -> runCatching { key to UUID.fromString(obj.getString(key)) }.getOrNull() }
            .toMap()
    }

    /** Forgets the credentials and the sync time; the last e-mail stays for the login form. */
    fun logout() {
        prefs.edit().remove("email").remove("password").remove("synced_at").apply()
    }
}
