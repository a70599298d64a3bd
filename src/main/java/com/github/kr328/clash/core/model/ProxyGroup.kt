/*
 * A group's type string, its member proxies and the name in now.
 */
package com.github.kr328.clash.core.model

data class ProxyGroup(val type: String, val proxies: List<Proxy>, val now: String)
