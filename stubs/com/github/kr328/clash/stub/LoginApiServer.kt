/*
 * Stand-in for the login API server (can't be had here). It speaks LoginApi's protocol: a POST
 * form with `data` (the signed {"email","password"} JSON) and `v`; it checks the e-mail and
 * password against the accounts data file and answers with that account's packages, encoded as
 * LoginApi decodes it.
 */
package com.github.kr328.clash.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import org.json.JSONObject
import java.io.File
import java.net.URLDecoder

class LoginApiServer(private val accounts: File) : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        try {
            respond(exchange)
        } finally {
            exchange.close()
        }
    }

    private fun respond(it: HttpExchange) {
        val form = it.requestBody.bufferedReader().readText().split('&')
            .map { pair -> pair.substringBefore('=') to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8") }
            .toMap()
        val request = form["data"]?.takeIf { _ -> it.requestMethod == "POST" && form["v"] == "2" }
            ?.let { data -> Signing.authcodeDecode(data, Signing.REQUEST_KEY) }
            ?.let { text -> runCatching { JSONObject(text) }.getOrNull() }
        if (request == null) {
            it.sendResponseHeaders(400, -1)
            return
        }
        val body = Signing.sign(answer(request.optString("email"), request.optString("password")).toString(),
            System.currentTimeMillis() / 1000 + 300).toByteArray()
        it.sendResponseHeaders(200, body.size.toLong())
        it.responseBody.write(body)
    }

    private fun answer(email: String, password: String): JSONObject {
        val list = JSONObject(accounts.readText()).getJSONArray("accounts")
        val account = (0 until list.length()).map { list.getJSONObject(it) }
            .firstOrNull { it.getString("email").equals(email, ignoreCase = true) && it.getString("password") == password }
            ?: return JSONObject().put("result", "error").put("message", "Email or Password Invalid")
        return JSONObject()
            .put("result", "success")
            .put("name", account.optString("name"))
            .put("email", account.getString("email"))
            .put("package", account.optJSONArray("packages") ?: org.json.JSONArray())
    }
}
