/*
 * Stand-in for the remote-content (dynamic config) server (can't be had here). Each GET answers
 * the config data file (API endpoint list, banner, announcement) as a signed document, valid for
 * the file's "valid_seconds", encoded as DynamicConfig.decryptVerify expects.
 */
package com.github.kr328.clash.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import org.json.JSONObject
import java.io.File

class ConfigServer(private val config: File) : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        try {
            val document = JSONObject(config.readText())
            val expiresAt = System.currentTimeMillis() / 1000 + document.optLong("valid_seconds", 86400)
            val body = Signing.sign(document.toString(), expiresAt).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
        } finally {
            exchange.close()
        }
    }
}
