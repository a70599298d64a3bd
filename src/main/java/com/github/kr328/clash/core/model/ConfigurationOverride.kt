/*
 * Holds a mutable tunnel mode override, null until a mode is set.
 */
package com.github.kr328.clash.core.model

data class ConfigurationOverride(var mode: TunnelState.Mode? = null)
