package com.github.kr328.clash.login

import android.content.Context
import android.provider.DocumentsContract
import com.github.kr328.clash.common.constants.Authorities
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.store.LoginStore
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withProfile
import com.onevms.app.R
import org.json.JSONArray
import org.json.JSONObject
import java.io.FileNotFoundException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Keeps one clash profile per package of a logged-in account. The profiles created here are
 * recorded per account, so a later sync can refresh them and remove the ones that are gone.
 */
object LoginSync {
    private val SYNC_INTERVAL = TimeUnit.HOURS.toMillis(24)

    data class Result(val imported: Int, val removed: Int, val failed: List<String>)

    private fun writeConfiguration(context: Context, uuid: UUID, content: String) {
        val uri = DocumentsContract.buildDocumentUri(Authorities.FILES_PROVIDER, "$uuid/config.yaml")
        val stream = context.contentResolver.openOutputStream(uri, "rwt")
            ?: throw FileNotFoundException("$uri not found")
        stream.use { it.write(content.toByteArray()) }
    }

    /**
     * Import or refresh all packages of [account]. If one package fails, the others still apply.
     * Existing profiles keep their name and source; every configuration is regenerated from the
     * template.
     */
    suspend fun apply(
        context: Context,
        store: LoginStore,
        server: String,
        account: LoginApi.Account,
    ): Result {
        val old = store.bindings(server)
        val fresh = linkedMapOf<String, UUID>() // packageId -> profile
        val failed = mutableListOf<String>()
        val nameUsed = linkedMapOf<String, Int>()
        var imported = 0
        var removed = 0

        withProfile {
            val template = context.resources.openRawResource(R.raw.login_template)
                .bufferedReader().use { it.readText() }

            for (pkg in account.packages) {
                if (pkg.uuid.isEmpty() || pkg.nodes.isEmpty()) continue
                if (pkg.uuid in fresh) continue

                // Packages sharing a name get a running number appended.
                var displayName = pkg.name
                nameUsed[displayName] = (nameUsed[displayName] ?: 0) + 1
                if (nameUsed[displayName]!! > 1) displayName = "$displayName (${nameUsed[displayName]})"

                val existing = old[pkg.uuid]?.let { queryByUUID(it) }
                val uuid = if (existing != null) {
                    patch(existing.uuid, existing.name, existing.source, existing.interval, existing.ageSecretKey)
                    existing.uuid
                } else {
                    create(Profile.Type.File, displayName)
                }

                try {
                    writeConfiguration(context, uuid, LoginConfigGenerator.generate(template, pkg))
                    commit(uuid, null)
                    fresh[pkg.uuid] = uuid
                    imported++

                    // Record the package details for this profile.
                    val nodeNames = LoginConfigGenerator.nodeNames(pkg)
                    val packages = JSONObject(store.packagesJson)
                    packages.put(uuid.toString(), JSONObject().apply {
                        put("name", pkg.name)
                        put("usage", pkg.usage)
                        put("traffic", pkg.traffic)
                        put("expire", pkg.expire)
                        put("nodes", JSONArray(nodeNames))
                    })
                    store.packagesJson = packages.toString()
                } catch (e: Exception) {
                    Log.w("Import login package ${pkg.name}: $e", e)
                    failed += pkg.name
                    if (existing != null) {
                        release(uuid)
                        fresh[pkg.uuid] = uuid
                    } else {
                        delete(uuid)
                    }
                }
            }

            // Remove the profiles of packages the account no longer has.
            for ((packageId, uuid) in old) {
                if (packageId !in fresh && queryByUUID(uuid) != null) {
                    delete(uuid)
                    removed++
                }
            }

            // Without an active profile, activate the first profile of this account.
            if (queryActive() == null) {
                fresh.values.firstOrNull()?.let { firstUuid ->
                    queryByUUID(firstUuid)?.let { setActive(it) }
                }
            }
        }

        val bindings = JSONObject(store.bindingsJson)
        bindings.put(server.lowercase(), JSONObject().apply {
            for ((key, value) in fresh) put(key, value.toString())
        })
        store.bindingsJson = bindings.toString()

        return Result(imported, removed, failed)
    }

    /**
     * Authenticate, import the account's packages and store the credentials and sync time.
     */
    suspend fun login(context: Context, email: String, password: String): Result {
        val account = LoginApi.login(email, password, context)
        val store = LoginStore(context)
        val result = apply(context, store, email, account)

        store.email = email
        store.password = password
        store.syncedAt = System.currentTimeMillis()

        return result
    }

    /**
     * Remove all profiles bound to any account and wipe persisted account/selection data.
     */
    suspend fun removeAccountProfiles(context: Context) {
        val store = LoginStore(context)
        val bindings = JSONObject(store.bindingsJson)
        val uuids = bindings.keys()
            .asSequence()
            .flatMap { server ->
                val packages = bindings.optJSONObject(server)
                packages
                    ?.keys()
                    ?.asSequence()
                    ?.mapNotNull { packageId ->
                        runCatching { UUID.fromString(packages.getString(packageId)) }.getOrNull()
                    }
                    .orEmpty()
            }
            .toSet()
        withProfile {
            for (uuid in uuids) if (queryByUUID(uuid) != null) delete(uuid)
        }
        store.bindingsJson = "{}"
        store.packagesJson = "{}"
        store.selectionsJson = "{}"
        store.pendingSelections = emptySet()
    }

    /**
     * Run a sync if logged in and at least [SYNC_INTERVAL] has passed since the last one.
     * Returns null if skipped or rejected. When the credentials are reported invalid, the
     * account is logged out and its profiles are removed.
     */
    suspend fun syncIfNeeded(context: Context): Result? {
        val store = LoginStore(context)
        if (!store.loggedIn) return null
        if (System.currentTimeMillis() - store.syncedAt < SYNC_INTERVAL) return null
        val password = store.password ?: return null

        return try {
            login(context, store.email, password)
        } catch (e: LoginApi.AuthException) {
            Log.w("Login sync rejected: ${e.message}")
            if (e.message == "Email or Password Invalid") {
                forceLogout(context)
            }
            null
        }
    }

    /**
     * Log out, stop the clash service and remove the account's profiles.
     */
    suspend fun forceLogout(context: Context) {
        LoginStore(context).logout()
        context.stopClashService()
        removeAccountProfiles(context)
    }
}
