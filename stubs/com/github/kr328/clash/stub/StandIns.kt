/*
 * Starts the stand-ins for the two servers the app talks to (the login API server and the
 * config server, which can't be had here) on one HTTPS port of this machine: /api and /config.
 * The certificate is self-signed for "localhost" and made at the first start with the JDK's
 * keytool; the starter (not the app) makes this JVM's HTTPS connections trust it, and other JVMs
 * can trust it through the key store file (javax.net.ssl.trustStore).
 */
package com.github.kr328.clash.stub

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

private const val PASSWORD = "stand-in"

private fun tls(store: File): SSLContext {
    if (!store.exists()) {
        store.parentFile?.mkdirs()
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
            "-keystore", store.path, "-storepass", PASSWORD, "-keypass", PASSWORD)
            .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool failed: $output" }
    }
    val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, PASSWORD.toCharArray()) } }
    val trusted = KeyStore.getInstance("PKCS12").apply {
        load(null, null)
        setCertificateEntry("stand-in", keys.getCertificate("stand-in"))
    }
    val km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD.toCharArray()) }
    val tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
    return SSLContext.getInstance("TLS").apply { init(km.keyManagers, tm.trustManagers, null) }
}

/** Starts both stand-ins on [port], serving the data files in [data]; stop with `stop(0)`. */
fun startStandIns(
    data: File = File("stubs/data"),
    port: Int = 8443,
    keyStore: File = File("target/stand-in-tls.p12"),
): HttpsServer {
    val ssl = tls(keyStore)
    val server = HttpsServer.create(InetSocketAddress(port), 0)
    server.httpsConfigurator = HttpsConfigurator(ssl)
    server.createContext("/api", LoginApiServer(File(data, "accounts.json")))
    server.createContext("/config", ConfigServer(File(data, "config.json")))
    server.start()
    HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
    return server
}

/** Arguments: [data directory] [port]. */
fun main(args: Array<String>) {
    val port = args.getOrNull(1)?.toInt() ?: 8443
    startStandIns(File(args.getOrNull(0) ?: "stubs/data"), port)
    println("Stand-ins: https://localhost:$port/api and https://localhost:$port/config (trust store target/stand-in-tls.p12, password $PASSWORD)")
}
