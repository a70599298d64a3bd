package com.github.kr328.clash.login

import android.content.Context
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.design.model.Banner
import com.onevms.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Remote content (API endpoints, banner, announcement) from a signed document. The document is
 * encoded as LoginApi's responses are, so a tampered or expired one is rejected. The last valid
 * one is cached in the "dynamic_config" preferences under "blob".
 */
object DynamicConfig {
    enum class Document(val key: String) { Api("api"), Banner("banner"), Announcement("announcement") }

    class Entry(val data: Any?)

    val dismissedBanners: MutableSet<String> = mutableSetOf()

    @Volatile
    private var refreshedAt = 0L

    private fun prefs(context: Context) = context.getSharedPreferences("dynamic_config", Context.MODE_PRIVATE)

    fun decryptVerify(blob: String): JSONObject {
        val text = LoginCrypto.authcodeDecode(LoginCrypto.licenseDecode(blob.trim()))
            ?: throw IOException("Document expired or signature mismatch")
        return JSONObject(text)
    }

    /** The part [doc] of the cached document, or null when none is cached or it is no longer valid. */
    fun load(context: Context, doc: Document): Entry? {
        val blob = prefs(context).getString("blob", null) ?: return null
        val json = try {
            decryptVerify(blob)
        } catch (e: Exception) {
            Log.w("Dynamic config: cached document rejected: $e")
            return null
        }
        return json.opt(doc.key)?.let { Entry(it) }
    }

    /** Fetches the document from the configured URLs; true when a new valid one was stored. */
    suspend fun refresh(context: Context): Boolean = withContext(Dispatchers.IO) {
        for (url in context.resources.getStringArray(R.array.dynamic_config_urls)) {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val blob = try {
                    connection.connectTimeout = 10_000
                    connection.readTimeout = 10_000
                    if (connection.responseCode != HttpURLConnection.HTTP_OK)
                        throw IOException("HTTP ${connection.responseCode}")
                    connection.inputStream.bufferedReader().use { it.readText() }.trim()
                } finally {
                    connection.disconnect()
                }
                decryptVerify(blob)
                if (blob == prefs(context).getString("blob", null)) return@withContext false
                prefs(context).edit().putString("blob", blob).commit()
                return@withContext true
            } catch (e: Exception) {
                Log.w("Dynamic config $url failed: $e")
            }
        }
        false
    }

    suspend fun refreshAll(context: Context) {
        refresh(context)
    }

    /** Refreshes at most once per [minInterval] ms. */
    suspend fun refreshContent(context: Context, minInterval: Long) {
        val now = System.currentTimeMillis()
        if (now - refreshedAt < minInterval) return
        refreshedAt = now
        refresh(context)
    }

    fun banner(context: Context): Banner {
        val obj = load(context, Document.Banner)?.data as? JSONObject ?: return Banner.Hello
        val id = obj.optString("id")
        val text = obj.optString("text")
        if (id.isEmpty() || text.isEmpty() || id in dismissedBanners) return Banner.Hello
        return Banner.Notice(id, text)
    }

    fun announcement(context: Context): String =
        (load(context, Document.Announcement)?.data as? String).orEmpty()
}
