/*
 * Stand-in for the servers' side of LoginCrypto's encoding (the real API and config servers
 * can't be had): the encoders matching LoginCrypto's decoders, and the decoder of the request
 * signature LoginApi.login makes. The keys are used as written.
 */
package com.github.kr328.clash.stub

import com.github.kr328.clash.login.LoginCrypto
import java.security.MessageDigest
import java.util.Base64

object Signing {
    const val REQUEST_KEY = "<LOGIN_STATIC_KEY>"
    const val RESPONSE_KEY = "PLACEHOLDER_AUTHCODE_KEY"
    private const val LICENSE_KEY = "PLACEHOLDER_LICENSE_KEY"

    private fun md5(bytes: ByteArray) = LoginCrypto.hex(MessageDigest.getInstance("MD5").digest(bytes))
    private fun md5(text: String) = md5(text.toByteArray())

    /** keyA (RC4 key base) and keyB (checksum salt) derived from [key]. */
    private fun keys(key: String): Pair<String, String> {
        val master = md5(key)
        return md5(master.substring(0, 16)) to md5(master.substring(16, 32))
    }

    /** [content] as: 4 random hex chars, then RC4(10-digit expiry + 16-char checksum + content) in unpadded Base64. */
    fun authcodeEncode(content: String, key: String, expiresAt: Long): String {
        val (a, b) = keys(key)
        val keyc = LoginCrypto.hex(ByteArray(2).also { LoginCrypto.random.nextBytes(it) })
        val body = content.toByteArray()
        val plain = "%010d".format(expiresAt).toByteArray() + md5(body + b.toByteArray()).substring(0, 16).toByteArray() + body
        return keyc + Base64.getEncoder().withoutPadding().encodeToString(LoginCrypto.rc4(plain, a + md5(a + keyc)))
    }

    /** The content of [code], or null when it is malformed, expired or its checksum is wrong. */
    fun authcodeDecode(code: String, key: String): String? {
        if (code.length < 4) return null
        val (a, b) = keys(key)
        val raw = runCatching { Base64.getDecoder().decode(code.substring(4)) }.getOrNull() ?: return null
        val res = LoginCrypto.rc4(raw, a + md5(a + code.substring(0, 4)))
        if (res.size < 26) return null
        val time = String(res, 0, 10).toLongOrNull() ?: return null
        if (time != 0L && time <= System.currentTimeMillis() / 1000) return null
        val content = res.copyOfRange(26, res.size)
        if (String(res, 10, 16) != md5(content + b.toByteArray()).substring(0, 16)) return null
        return String(content)
    }

    /** Each char plus the key digest's char, as a 2-digit base-36 number written backwards. */
    fun licenseEncode(text: String): String {
        val digest = LoginCrypto.hex(MessageDigest.getInstance("SHA-1").digest(LICENSE_KEY.toByteArray()))
        return buildString {
            text.forEachIndexed { i, c ->
                append((c.code + digest[i % digest.length].code).toString(36).padStart(2, '0').reversed())
            }
        }
    }

    /** A document or response as LoginCrypto decodes it: authcode-encoded, then license-encoded. */
    fun sign(json: String, expiresAt: Long): String = licenseEncode(authcodeEncode(json, RESPONSE_KEY, expiresAt))
}
