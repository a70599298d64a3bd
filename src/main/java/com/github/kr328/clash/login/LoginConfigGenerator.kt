/*
 * Builds a Clash-style YAML config by filling a text template with proxy entries decoded from a
 * package's pipe-separated node strings. generate splits each node and picks a branch by its first
 * field: hy2, anytls, tuic, vless, or otherwise legacy vmess. Each branch emits one inline
 * flow-mapping line per node, using the package uuid as the credential. Along the way it collects
 * node names and the ECH domain/DNS pairs of vless TLS nodes, then substitutes proxies, names, DNS
 * rules, group name, remaining traffic and expiry into placeholders. parseEch, quote and isTrue
 * are shared helpers, and nodeNames repeats generate's name choice without building YAML.
 */
package com.github.kr328.clash.login

import java.util.regex.Pattern
import kotlin.math.roundToLong

object LoginConfigGenerator {
    /**
     * Returns the trimmed field at index i, or an empty string when the list is shorter, so every
     * optional trailing field reads as empty instead of throwing; for example at(5, ["hy2","n"])
     * gives "".
     */
    fun at(i: Int, list: List<String>): String = list.getOrNull(i)?.trim() ?: ""

    /**
     * Walks p.nodes in order, so proxies and names come out in the same order as the source list.
     * Every branch of the when, including else, assigns both nodeName and yaml exactly once.
     */
    fun generate(template: String, p: LoginApi.Package): String {
        val allNodes = StringBuilder()   // Proxy 节点列表
        val names = StringBuilder()      // 节点名称列表
        val nameArray = ArrayList<String>()
        // ech 域名 → DNS 地址列表映射，保证顺序且不重复
        val echDomains = LinkedHashMap<String, MutableList<String>>()

        for (node in p.nodes) {
            // Splitting on "|" always yields at least one element, so parts[0] exists even for an
            // empty node string, which then falls into the vmess branch.
            val parts = node.split("|")
            val protocol = parts[0].trim()
            val uuid = p.uuid

            val yaml: String
            val nodeName: String

            // Shadows the object-level at with a version bound to this node's fields, so at(3)
            // reads the fourth pipe field.
            fun at(index: Int) = LoginConfigGenerator.at(index, parts)

            when (protocol) {
                "hy2" -> {
                    nodeName = at(1)
                    yaml = buildString {
                        append("- { name: ")
                        append(quote(at(1)))
                        append(", type: hysteria2, server: ")
                        append(at(2))
                        // 单端口或端口段
                        val ports = at(9)
                        // A hop interval is written only together with a port range, and only when
                        // it parses to a non-zero integer; "abc" or "0" drops it.
                        val hopInterval = at(10).toIntOrNull()
                        if (ports.isNotEmpty()) {
                            append(",")
                            append(" ports: ")
                            // Port ranges use ':' in the node string and '-' in the output, so
                            // "20000:30000" becomes "ports: 20000-30000"; without field 9, the
                            // single port in field 3 is used.
                            append(ports.replace(':', '-'))
                            append(",")
                            if (hopInterval != null && hopInterval != 0) {
                                append(" hop-interval: ")
                                append(hopInterval)
                                append(",")
                            }
                        } else {
                            append(",")
                            append(" port: ")
                            append(at(3))
                            append(",")
                        }

                        // The package uuid, not a node field, serves as the hysteria2 password.
                        append(" password: \"")
                        append(uuid)
                        append("\"")

                        if (at(5).isNotEmpty()) {
                            append(", sni: ")
                            append(at(5))
                        }
                        if (isTrue(at(4))) {
                            append(", skip-cert-verify: true")
                        }
                        if (at(7).isNotEmpty() && at(6).isNotEmpty()) {
                            append(", obfs: ")
                            append(at(7))
                            append(", obfs-password: \"")
                            append(at(6))
                            append("\"")
                        }
                        append(" }")
                    }
                }

                "anytls" -> {
                    nodeName = at(1)
                    yaml = buildString {
                        append("- { name: ")
                        append(quote(at(1)))
                        append(", type: anytls, server: ")
                        append(at(2))
                        append(", port: ")
                        append(at(3))
                        append(", password: \"")
                        append(uuid)
                        // UDP is always enabled for anytls; field 6 goes inside the alpn brackets
                        // unchanged, so a comma list like "h2,http/1.1" passes straight through.
                        append("\", udp: true")

                        if (at(4).isNotEmpty()) {
                            append(", sni: ")
                            append(at(4))
                        }
                        if (isTrue(at(5))) {
                            append(", skip-cert-verify: true")
                        }
                        if (at(6).isNotEmpty()) {
                            append(", alpn: [")
                            append(at(6))
                            append("]")
                        }
                        append(" }")
                    }
                }

                "tuic" -> {
                    nodeName = at(1)

                    // The "bbr" and "h3" defaults apply only when the field is missing entirely; a
                    // present but empty field yields an empty string, and the matching key is then
                    // left out.
                    val congestionController = parts.getOrNull(7)?.trim() ?: "bbr"
                    val alpn = parts.getOrNull(8)?.trim() ?: "h3"
                    yaml = buildString {
                        append("- { name: ")
                        append(quote(at(1)))
                        append(", type: tuic, server: ")
                        append(at(2))
                        append(", port: ")
                        append(at(3))
                        append(", uuid: ")
                        append(uuid)
                        append(", password: ")
                        append(at(4))
                        if (at(5).isNotEmpty()) {
                            append(", sni: ")
                            append(at(5))
                        }
                        if (isTrue(at(6))) {
                            append(", skip-cert-verify: true")
                        }
                        if (congestionController.isNotEmpty()) {
                            append(", congestion-controller: ")
                            append(congestionController)
                        }
                        if (alpn.isNotEmpty()) {
                            append(", alpn: [")
                            append(alpn)
                            append("]")
                        }
                        append(" }")
                    }
                }

                "vless" -> {
                    nodeName = at(1)

                    // Field 13 carries "domain+dnsURL"; the pair is recorded for the DNS policy
                    // only for plain "tls" nodes, keeping each DNS URL once per domain in
                    // first-seen order.
                    val ech = parseEch(at(13))
                    if (at(12) == "tls" && ech != null) {
                        val (base, domain) = ech
                        val list = echDomains.getOrPut(base) { mutableListOf() }
                        if (domain !in list) list.add(domain)
                    }

                    val server = at(2)
                    val flow = at(4)
                    val sni = at(6)
                    val publicKey = at(7)
                    val shortId = at(10)
                    val wsPath = at(11)
                    val network = parts.getOrNull(8)?.trim() ?: "tcp"
                    val fingerprint = at(5)
                    val tls = at(12)
                    // The ECH domain doubles as the query server name written into ech-opts below.
                    val queryServer = ech?.first

                    yaml = buildString {
                        append("- { name: ")
                        append(quote(at(1)))
                        append(", type: vless, server: ")
                        append(server)
                        append(", port: ")
                        append(at(3))
                        append(", uuid: ")
                        append(uuid)
                        append(", udp: true, network: ")
                        append(network)

                        // Both "tls" and "reality" turn on tls, while reality-opts depends only on
                        // a non-empty public key in field 7, with short-id nested inside it when
                        // field 10 is set.
                        if (tls == "tls" || tls == "reality") {
                            append(", tls: true")
                        }
                        if (flow.isNotEmpty()) {
                            append(", flow: ")
                            append(flow)
                        }
                        if (sni.isNotEmpty()) {
                            append(", servername: ")
                            append(sni)
                        }

                        if (publicKey.isNotEmpty()) {
                            append(", reality-opts: { public-key: ")
                            append(publicKey)
                            if (shortId.isNotEmpty()) {
                                append(", short-id: ")
                                append(shortId)
                            }
                            append(" }")
                        }

                        if (fingerprint.isNotEmpty()) {
                            append(", client-fingerprint: ")
                            append(fingerprint)
                        }
                        if (tls == "tls" && queryServer != null) {
                            append(", ech-opts: { enable: true")
                            // query-server-name is omitted when it equals the SNI, so sni "a.test"
                            // with ECH domain "a.test" gives just "{ enable: true }".
                            if (queryServer != sni) {
                                append(", query-server-name: ")
                                append(queryServer)
                            }
                            append(" }")
                        }

                        // Field 11 serves as either the WebSocket path, defaulting to "/", or the
                        // gRPC service name; grpc-opts appears only when that field is non-empty.
                        if (network == "ws") {
                            val absPath = if (wsPath.isEmpty()) "/" else wsPath
                            append(", ws-opts: { path: ")
                            append(absPath)
                            append(", headers: { Host: ")
                            // The Host header falls back to the server address when no SNI is
                            // given.
                            append(sni.ifEmpty { server })
                            append(" } }")
                        } else if (network == "grpc" && wsPath.isNotEmpty()) {
                            append(", grpc-opts: { grpc-service-name: ")
                            append(wsPath)
                            append(" }")
                        }
                        append(" }")
                    }
                }

                else -> {
                    // vmess 旧格式（可能有/无 "vmess" 前缀）
                    val st = if (parts[0].trim() == "vmess") parts.drop(1) else parts
                    // st has the optional "vmess" prefix removed, so legacy indices are shifted
                    // relative to the other protocols: st(0) is the name, st(1) the server and
                    // st(2) the port.
                    val local = fun(i: Int) = st.getOrNull(i)?.trim() ?: ""
                    nodeName = local(0)
                    yaml = buildString {
                        append("- { name: ")
                        append(quote(local(0)))
                        append(",type: vmess,server: ")
                        append(local(1))
                        append(",port: ")
                        append(local(2))
                        append(",uuid: ")
                        append(uuid)
                        append(",udp: true,alterId: ")
                        // A missing or non-numeric alterId becomes 0.
                        append(local(9).toIntOrNull() ?: 0)
                        append(",cipher: auto")
                        // Host is field 5, or the server when that field is empty; it feeds both
                        // the ws Host header and the TLS servername.
                        val host = local(5).ifEmpty { local(1) }
                        // Only "tcp" and "ws" produce a network key; any other value adds nothing.
                        when (local(7)) {
                            "tcp" -> append(", network: tcp")
                            "ws" -> {
                                append(", network: ws, ws-opts: { path: ")
                                append(local(6))
                                append(", headers: { Host: ")
                                append(host)
                                append(" }}")
                            }
                        }
                        if (local(4) == "tls") {
                            append(", tls: true, servername: ")
                            append(host)
                        }
                        append("}")
                    }
                }
            }
            // nameArray, allNodes and names each get one entry per node, including duplicate or
            // empty names.
            nameArray.add(nodeName)
            allNodes.append(yaml).append('\n')
            // Each name line is prefixed with six spaces and a dash to form an indented YAML list
            // item; quoting keeps characters such as ':' inside the name.
            names.append("      - ").append(quote(nodeName)).append('\n')
        }

        // 每个 ech 域名生成一条 dns 规则
        val echPolicy = echDomains.entries.joinToString("\n") { (base, list) ->
            "- dns:  [${list.joinToString(", ")}]\n  domain: [$base]"
        }
        // Remaining traffic is divided by 1024³ and rounded to the nearest whole unit, so
        // 1610612736 (1.5 × 1024³) shows as 2G; usage above traffic gives a negative figure.
        val remaining = (p.traffic - p.usage).toDouble()
        val remainingGb = (remaining / (1024 * 1024 * 1024)).roundToLong()
        // An empty expiry is replaced by a fixed long-term label.
        val expire = p.expire.run { if (isEmpty()) "长期有效" else this }
        // Each placeholder is a plain string replacement applied at every occurrence; placeholders
        // absent from the template are simply skipped.
        return template.replace("{\$echPolicy}", echPolicy)
            .replace("{\$Proxy}", allNodes.toString())
            .replace("{\$allNames}", names.toString())
            .replace("{\$proxies}", nameArray.joinToString(", ") { quote(it) })
            .replace("{\$groupname}", p.name.trim())
            .replace("{\$lasttraffic}", "⛽ 剩余流量:${remainingGb}G")
            .replace("{\$DateofExpiry}", "📅 到期时间:${expire}")
    }


    fun parseEch(ech: String): Pair<String, String>? {
        // 形如：  node.example+https://223.5.5.5/dns-query
        val plus = ech.indexOf('+')
        if (plus < 0) return null
        val domain = ech.substring(0, plus).trim() // node.example
        val dns =
            ech.substring(plus + 1).trim() // https://223.5.5.5/dns-query
        // 简单校验：需要有 host 形态；按需可进一步校验
        if (!dns.contains("://")) return null
        // base-domain（最正确的做法是 PSL，这里按需求直接使用整个域名作为 base-domain）
        if (!Pattern.compile("^[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+\$").matcher(domain)
                .matches()
        ) return null
        return Pair(domain, dns)
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * itself doubled: a"b becomes "a\"b".
     */
    fun quote(s: String) = "\"${s.replace("\\", "\\\\").replace("\"", "\\\"")}\""

    /**
     * The check is case-sensitive: only "true" or "1" count, so "True" or "yes" are false.
     */
    fun isTrue(s: String) = s == "true" || s == "1"

    // 辅助：从 nodes 中抽取节点名（与生成 names 时一致）
    fun nodeNames(p: LoginApi.Package): ArrayList<String> {
        // Mirrors the name chosen in generate. Field 1 is used for the named protocols, including
        // prefixed vmess, whose name sits at field 1 before the prefix is dropped. Field 0 is used
        // for unprefixed legacy vmess.
        val out = ArrayList<String>(p.nodes.size)
        for (node in p.nodes) {
            val parts = node.split("|")
            val protocol = parts[0].trim()
            val name = when (protocol) {
                "hy2", "anytls", "tuic", "vless", "vmess" -> parts.getOrNull(1)?.trim() ?: ""
                else -> parts.getOrNull(0)?.trim() ?: ""
            }
            out.add(name)
        }
        return out
    }
}
