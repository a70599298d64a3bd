/*
 * A suspending contract for the profile lifecycle. ProfileManager implements it, and withProfile
 * runs its calls on the IO dispatcher.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

interface IProfileManager {
    /**
     * source defaults to empty, so a caller can fill it in later through patch.
     */
    suspend fun create(type: Profile.Type, name: String, source: String = ""): UUID
    suspend fun patch(uuid: UUID, name: String, source: String, interval: Long, ageSecretKey: String?)
    suspend fun commit(uuid: UUID, callback: Any?)
    suspend fun release(uuid: UUID)
    suspend fun delete(uuid: UUID)
    suspend fun queryByUUID(uuid: UUID): Profile?
    suspend fun queryAll(): List<Profile>
    suspend fun queryActive(): Profile?
    suspend fun setActive(profile: Profile)
}
