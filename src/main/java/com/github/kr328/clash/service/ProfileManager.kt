/*
 * Keeps every profile as a JSON record under its UUID string inside the single "records"
 * preference, with the active UUID stored under "active". Each change re-reads and rewrites that
 * whole string, and changes run under the object's lock. commit checks the pending text with
 * Bridge.parse before copying it over the imported file, and release throws an edit away. init
 * must run before anything else, because every path and preference goes through the stored
 * context.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

/**
 * The app's profiles: records in SharedPreferences, configurations under filesDir. An edit is
 * written to pending/<uuid>/ (through FilesProvider) and becomes imported/<uuid>/ on commit.
 */
object ProfileManager : IProfileManager {
    private const val CONFIG = "config.yaml"

    private lateinit var context: Context

    fun init(context: Context) {
        // Holds the application context so that no activity is retained; any call before init
        // throws UninitializedPropertyAccessException.
        this.context = context.applicationContext
    }

    private val prefs get() = context.getSharedPreferences("profiles", Context.MODE_PRIVATE)

    fun pendingDir(uuid: UUID) = File(context.filesDir, "pending/$uuid")
    private fun importedConfig(uuid: UUID) = File(context.filesDir, "imported/$uuid/$CONFIG")

    /** The configuration of the active imported profile, or null. */
    fun activeConfig(): String? = synchronized(this) {
        // Null when no profile is active or when the active profile was never committed.
        activeUUID()?.let(::importedConfig)?.takeIf { it.exists() }?.readText()
    }

    private fun records() = JSONObject(prefs.getString("records", "{}")!!)
    private fun save(records: JSONObject) = prefs.edit().putString("records", records.toString()).apply()
    private fun activeUUID() = prefs.getString("active", null)?.let(UUID::fromString)

    private fun record(uuid: UUID): JSONObject =
        records().optJSONObject(uuid.toString()) ?: throw FileNotFoundException("profile $uuid not found")

    private fun put(uuid: UUID, record: JSONObject) = save(records().put(uuid.toString(), record))

    /**
     * The imported and active flags are computed from the file and the active key on each call; an
     * empty ageSecretKey reads back as null.
     */
    private fun toProfile(uuid: UUID, r: JSONObject) = Profile(
        uuid, r.getString("name"), Profile.Type.valueOf(r.getString("type")), r.getString("source"),
        r.getLong("interval"), importedConfig(uuid).exists(), uuid == activeUUID(),
        r.optString("ageSecretKey").ifEmpty { null },
    )

    override suspend fun create(type: Profile.Type, name: String, source: String): UUID = synchronized(this) {
        val uuid = UUID.randomUUID()
        put(uuid, JSONObject().put("name", name).put("type", type.name).put("source", source).put("interval", 0L))
        // The directory is created at once so FilesProvider can open a new config.yaml in it
        // before any patch.
        pendingDir(uuid).mkdirs()
        uuid
    }

    override suspend fun patch(uuid: UUID, name: String, source: String, interval: Long, ageSecretKey: String?) =
        synchronized(this) {
            val r = record(uuid).put("name", name).put("source", source).put("interval", interval)
            // A null key is stored as an empty string.
            put(uuid, r.put("ageSecretKey", ageSecretKey ?: ""))
            val pending = File(pendingDir(uuid), CONFIG)
            // An edit already in progress is kept. Otherwise the edit starts from the imported
            // configuration, or stays absent when nothing was imported.
            if (!pending.exists()) {
                pendingDir(uuid).mkdirs()
                importedConfig(uuid).takeIf { it.exists() }?.copyTo(pending)
            }
            Unit
        }

    override suspend fun commit(uuid: UUID, callback: Any?) = synchronized(this) {
        record(uuid)
        val pending = File(pendingDir(uuid), CONFIG)
        if (!pending.exists()) throw FileNotFoundException("profile $uuid has no pending configuration")
        // If parsing throws, nothing is copied and the pending file stays in place for another
        // try.
        Bridge.parse(pending.readText())
        pending.copyTo(importedConfig(uuid), overwrite = true)
        pendingDir(uuid).deleteRecursively()
        Unit
    }

    override suspend fun release(uuid: UUID) = synchronized(this) {
        pendingDir(uuid).deleteRecursively()
        Unit
    }

    override suspend fun delete(uuid: UUID) = synchronized(this) {
        save(records().apply { remove(uuid.toString()) })
        // Deleting the active profile also clears the active key, so queryActive then answers
        // null.
        if (uuid == activeUUID()) prefs.edit().remove("active").apply()
        pendingDir(uuid).deleteRecursively()
        importedConfig(uuid).parentFile!!.deleteRecursively()
        Unit
    }

    override suspend fun queryByUUID(uuid: UUID): Profile? = synchronized(this) {
        records().optJSONObject(uuid.toString())?.let { toProfile(uuid, it) }
    }

    override suspend fun queryAll(): List<Profile> = synchronized(this) {
        val records = records()
        records.keys().asSequence().map { toProfile(UUID.fromString(it), records.getJSONObject(it)) }.toList()
    }

    override suspend fun queryActive(): Profile? = activeUUID()?.let { queryByUUID(it) }

    override suspend fun setActive(profile: Profile) {
        synchronized(this) {
            record(profile.uuid)
            prefs.edit().putString("active", profile.uuid.toString()).apply()
        }
        // A running engine switches to the newly active profile.
        if (Remote.broadcasts.clashRunning) activeConfig()?.let {
            // This runs outside the lock. Nothing reloads while the engine is stopped or when the
            // profile has no imported configuration.
            Bridge.load(it)
            Remote.broadcasts.send(com.github.kr328.clash.BaseActivity.Event.ProfileLoaded)
        }
    }
}
