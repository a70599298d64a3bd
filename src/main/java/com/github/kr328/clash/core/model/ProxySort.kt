/*
 * Proxy sort orders; Default is the only value declared.
 */
package com.github.kr328.clash.core.model

enum class ProxySort { Default }
