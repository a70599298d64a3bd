/*
 * Stand-in for the native proxy engine (the core library the app is built around, which can't be
 * had here). It parses a profile's YAML with snakeyaml, keeps the proxy groups in config order
 * with each selector's current member, the mode, health-check delays measured by really opening
 * a TCP connection to each node's server and port, and the traffic it is handed. It has no
 * network stack: packets the VPN hands it are counted and dropped, nothing is proxied.
 */
package com.github.kr328.clash.core.bridge

import android.os.ParcelFileDescriptor
import com.github.kr328.clash.core.util.packTraffic
import org.yaml.snakeyaml.Yaml
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

object Bridge {
    const val TIMEOUT = 65535
    private const val CONNECT_TIMEOUT_MS = 5000

    class Node(val name: String, val type: String, val server: String?, val port: Int?)
    class Group(val name: String, val type: String, val members: List<String>) {
        @Volatile
        var now: String = members.firstOrNull() ?: ""
    }
    class Config(val mode: String, val nodes: Map<String, Node>, val groups: Map<String, Group>)

    @Volatile
    var config: Config? = null
        private set

    @Volatile
    var modeOverride: String? = null

    val mode: String get() = modeOverride ?: config?.mode ?: "rule"

    private val delays = ConcurrentHashMap<String, Int>()
    private val upload = AtomicLong()
    private var tun: ParcelFileDescriptor? = null

    /** Parses [text]; a broken configuration throws. */
    fun parse(text: String): Config {
        val root = Yaml().load<Any?>(text) as? Map<*, *> ?: bad("configuration is not a mapping")
        val nodes = linkedMapOf<String, Node>()
        for (name in listOf("DIRECT", "REJECT")) nodes[name] = Node(name, name.lowercase(), null, null)
        for (p in list(root["proxies"], "proxies")) {
            val m = p as? Map<*, *> ?: bad("proxy is not a mapping")
            val name = m["name"]?.toString() ?: bad("proxy without name")
            val type = m["type"]?.toString() ?: bad("proxy $name without type")
            val port = (m["port"] ?: m["ports"])?.toString()?.substringBefore('-')?.substringBefore(',')
            nodes[name] = Node(name, type, m["server"]?.toString(), port?.trim()?.toIntOrNull())
        }
        val groups = linkedMapOf<String, Group>()
        for (g in list(root["proxy-groups"], "proxy-groups")) {
            val m = g as? Map<*, *> ?: bad("proxy group is not a mapping")
            val name = m["name"]?.toString() ?: bad("proxy group without name")
            if (name in nodes || name in groups) bad("duplicate name $name")
            val type = m["type"]?.toString() ?: bad("proxy group $name without type")
            groups[name] = Group(name, type, list(m["proxies"], name).map { it.toString() })
        }
        for (group in groups.values) for (member in group.members) {
            if (member !in nodes && member !in groups) bad("proxy group ${group.name}: unknown proxy $member")
        }
        val mode = root["mode"]?.toString()?.lowercase() ?: "rule"
        if (mode !in listOf("rule", "global", "direct")) bad("unknown mode $mode")
        return Config(mode, nodes, groups)
    }

    /** Loads [text] in place of the current configuration; the mode override and the VPN stay. */
    fun load(text: String) {
        val parsed = parse(text)
        delays.clear()
        config = parsed
    }

    /** Unloads the configuration, clears delays and traffic and lets go of the VPN. */
    fun reset() {
        tun?.close()
        tun = null
        config = null
        delays.clear()
        upload.set(0)
    }

    /** Reads the packets the VPN hands over; they are counted as uploaded and dropped. */
    fun attach(fd: ParcelFileDescriptor) {
        tun = fd
        thread(isDaemon = true, name = "tun") {
            val buffer = ByteArray(65536)
            runCatching {
                FileInputStream(fd.fileDescriptor).use { input ->
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        upload.addAndGet(n.toLong())
                    }
                }
            }
        }
    }

    fun select(group: String, name: String): Boolean {
        val g = config?.groups?.get(group) ?: return false
        if (g.type != "select" || name !in g.members) return false
        g.now = name
        return true
    }

    /** The delay of a node, or of the member a group currently resolves to. */
    fun delayOf(name: String, depth: Int = 0): Int {
        val group = config?.groups?.get(name)
        if (group != null) return if (depth < 16) delayOf(group.now, depth + 1) else 0
        return delays[name] ?: 0
    }

    /** Connects to every node reachable from [group]; url-test style groups then pick the fastest. */
    fun healthCheck(group: String) {
        val cfg = config ?: return
        val leaves = linkedSetOf<Node>()
        val seen = mutableSetOf<String>()
        fun collect(name: String) {
            if (!seen.add(name)) return
            cfg.groups[name]?.members?.forEach(::collect) ?: cfg.nodes[name]?.takeIf { it.server != null }?.let(leaves::add)
        }
        collect(group)
        val pool = Executors.newFixedThreadPool(leaves.size.coerceIn(1, 16))
        try {
            pool.invokeAll(leaves.map { node -> java.util.concurrent.Callable { delays[node.name] = measure(node) } })
        } finally {
            pool.shutdown()
        }
        for (g in cfg.groups.values) if (g.type != "select" && g.name in seen) {
            g.members.filter { delayOf(it) in 1 until TIMEOUT }.minByOrNull { delayOf(it) }?.let { g.now = it }
        }
    }

    private fun measure(node: Node): Int {
        val port = node.port ?: return TIMEOUT
        val start = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(node.server, port), CONNECT_TIMEOUT_MS) }
            ((System.nanoTime() - start) / 1_000_000).toInt().coerceIn(1, TIMEOUT - 1)
        } catch (e: Exception) {
            TIMEOUT
        }
    }

    /** Upload in the upper, download in the lower 32 bits, each packed by packTraffic; nothing is
     *  proxied, so nothing comes back and the download half stays 0. */
    fun trafficTotal(): Long = (packTraffic(upload.get()) shl 32) or packTraffic(0)

    private fun list(value: Any?, what: String): List<*> = when (value) {
        null -> emptyList<Any>()
        is List<*> -> value
        else -> bad("$what is not a list")
    }

    private fun bad(message: String): Nothing = throw IllegalArgumentException(message)
}
