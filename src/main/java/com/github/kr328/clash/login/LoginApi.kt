package com.github.kr328.clash.login

import android.content.Context
import android.os.Build
import android.util.Base64
import com.github.kr328.clash.common.log.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object LoginApi {
    // Built-in API endpoints. Endpoints learnt from the dynamic config are placed
    // before these in the merged list.
    val API_URLS = listOf(
        "https://api.vpn-service.example/xconfig/api.php",
        "https://oss-api.vpn-service.example/xconfig/api.php",
    )

    val USER_AGENT = "Onevms/1.0.0 (Android ${Build.VERSION.RELEASE})"

    // Ordered, de-duplicated API list: learnt endpoints first, then the built-in ones.
    private fun apiBases(context: Context): List<String> {
        val fromCache = DynamicConfig.load(context, DynamicConfig.Document.Api)?.data as? JSONArray
        val arr = fromCache
            ?: context.getSharedPreferences("dynamic_config", Context.MODE_PRIVATE)
                .getString("blob", null)
                ?.let {
                    try {
                        DynamicConfig.decryptVerify(it).getJSONArray("api")
                    } catch (e: Exception) {
                        Log.w("Dynamic config: cached config rejected: $e")
                        null
                    }
                }
            ?: return API_URLS.distinct()
        val learnt = (0 until arr.length())
            .map { arr.getString(it).trim() }
            .filter { it.startsWith("https://") }
        return (learnt + API_URLS).distinct()
    }

    data class Account(val name: String, val email: String, val packages: ArrayList<Package>)
    data class Package(val name: String, val uuid: String, val usage: Long, val traffic: Long, val expire: String, val nodes: ArrayList<String>)

    class AuthException(message: String) : Exception(message)

    // One attempt against a single endpoint. Throws IOException on transport failure
    // or an undecryptable body (i.e. this endpoint is not the real API server), so
    // the caller can fall through to the next endpoint. Returns the decrypted JSON
    // string on success.
    private fun request(url: String, body: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection

        try {
            connection.apply {
                connectTimeout = 10_000
                readTimeout = 10_000
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("User-Agent", USER_AGENT)
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            }

            connection.outputStream.use { it.write(body.toByteArray()) }

            if (connection.responseCode != HttpURLConnection.HTTP_OK)
                throw IOException("HTTP ${connection.responseCode}")

            val rawResponse =
                connection.inputStream.bufferedReader().use { it.readText() }.trim()
            if (rawResponse.isEmpty()) throw IOException("Empty response")

            // A body we can't decrypt means the server didn't speak our protocol.
            // Treat that as an endpoint failure so the next endpoint gets a turn.
            return try {
                LoginCrypto.authcodeDecode(LoginCrypto.licenseDecode(rawResponse))
            } catch (e: Exception) {
                null
            } ?: throw IOException("Undecryptable response, not our API server")
        } finally {
            connection.disconnect()
        }
    }

    suspend fun login(email: String, password: String, ctx: Context): Account = withContext(Dispatchers.IO) {
        val data = JSONObject().put("email", email).put("password", password).toString()

        fun md5Hex(input: String): String =
            LoginCrypto.hex(MessageDigest.getInstance("MD5").digest(input.toByteArray()))

        // --- SIGNING (Main Key -> Encrypt Signature) ---
        val staticKey = "<LOGIN_STATIC_KEY>"
        val masterKey = md5Hex(staticKey)
        val sigA = md5Hex(masterKey.substring(0, 16)) // RC4 key base
        val sigB = md5Hex(masterKey.substring(16, 32)) // MD5 Salt

        val randomBytes = ByteArray(2).also { LoginCrypto.random.nextBytes(it) }
        val randomStr = LoginCrypto.hex(randomBytes)

        // Key = sigA + MD5(sigA + randomStr)
        val ckeyRaw = sigA + md5Hex(sigA + randomStr)

        // Signature Plaintext, checksum salted with sigB
        val md5DataStr = md5Hex(data + sigB)
        val sigPlaintext = "0000000000" + md5DataStr.substring(0, 16) + data

        // RC4, then Base64 with NO_WRAP and trailing padding stripped
        val sigEncrypted = LoginCrypto.rc4(sigPlaintext.toByteArray(), ckeyRaw)
        val sigB64 = Base64.encodeToString(sigEncrypted, Base64.NO_WRAP).trimEnd('=')

        val finalSignature = randomStr + sigB64

        // --- REQUEST (endpoint fallback + on-demand config recovery) ---
        val requestBody = "data=${URLEncoder.encode(finalSignature, "UTF-8")}&v=2"

        val tried = LinkedHashSet<String>()
        var lastError: IOException? = null
        fun attempt(): String? {
            for (base in apiBases(ctx)) {
                if (!tried.add(base)) continue // already attempted this round
                try {
                    return request(base, requestBody)
                } catch (e: IOException) {
                    Log.w("Login API $base failed: $e")
                    lastError = e
                }
            }
            return null
        }

        // First pass over the union of learnt + built-in endpoints.
        var response = attempt()

        // If every endpoint failed, the embedded/cached config may be stale.
        // Refresh it and try any new endpoints.
        if (response == null && DynamicConfig.refresh(ctx)) {
            response = attempt()
        }

        if (response == null) throw lastError ?: IOException("No API address available")

        // Parse Response
        val json = JSONObject(response)

        if (json.optString("result") != "success") {
            throw AuthException(json.optString("message", "Unknown Error"))
        }

        val packagesJson = json.optJSONArray("package")

        val packageList = ArrayList<Package>()
        if (packagesJson != null) {
            for (i in 0 until packagesJson.length()) {
                val p = packagesJson.getJSONObject(i)
                val nodesJson = p.optJSONArray("nodes")
                packageList.add(
                    Package(
                        p.optString("package"),
                        p.optString("uuid"),
                        p.optLong("usage"),
                        p.optLong("traffic"),
                        p.optString("expire"),
                        ArrayList<String>().apply {
                            for (j in 0 until (nodesJson?.length() ?: 0)) {
                                val node = nodesJson!!.getString(j).trim()
                                if (node.isNotEmpty()) add(node)
                            }
                        }
                    )
                )
            }
        }

        Account(
            json.optString("name"),
            json.optString("email"),
            packageList
        )
    }
}
