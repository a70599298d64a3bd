/*
 * A snapshot of a profile record, with whether the profile is imported and whether it is active.
 */
package com.github.kr328.clash.service.model

import java.util.UUID

data class Profile(
    val uuid: UUID,
    val name: String,
    val type: Type,
    val source: String,
    val interval: Long,
    val imported: Boolean,
    val active: Boolean,
    val ageSecretKey: String?,
) {
    enum class Type { File, Url, External }
}
