/*
 * Serves only file opens. The first path segment of the document id must parse as a UUID whose
 * pending directory exists, and the rest of the id names the file in that directory. The other
 * provider calls answer null or zero and change nothing.
 */
package com.github.kr328.clash.service

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

/**
 * Files of profiles under edit: document "<uuid>/config.yaml" is the pending configuration of
 * profile <uuid>, which exists from create/patch until commit or release.
 */
class FilesProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // ProfileManager needs its context before any path lookup, so it is initialised when the
        // provider is created.
        ProfileManager.init(context!!)
        return true
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = DocumentsContract.getDocumentId(uri)
        val uuid = runCatching { UUID.fromString(id.substringBefore('/')) }
            .getOrElse { throw FileNotFoundException("$uri not found") }
        // This is everything after the first slash; an id with no slash gives an empty name.
        val name = id.substringAfter('/', "")
        val dir = ProfileManager.pendingDir(uuid)
        if (!dir.isDirectory) throw FileNotFoundException("$uri not found")
        return ParcelFileDescriptor.open(File(dir, name), ParcelFileDescriptor.parseMode(mode))
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
