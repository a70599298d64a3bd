/*
 * Suspending helpers for the home, login, announcement, access-control and log screens. They fill
 * banners and announcement text from DynamicConfig, save the chosen access-control package set,
 * and collect text or key/value input through dialogs. Each input helper suspends until its dialog
 * finishes, then adds the result to the adapter's backing list. When it adds an entry, it first
 * notifies the adapter of an insertion at the list's old size and then appends the item.
 */
package com.github.kr328.clash

import android.content.Context
import android.view.LayoutInflater

import com.github.kr328.clash.design.AnnouncementDesign
import com.github.kr328.clash.design.HomeDesign
import com.github.kr328.clash.design.LoginDesign
import com.github.kr328.clash.design.adapter.EditableTextMapAdapter
import com.github.kr328.clash.design.adapter.LogMessageAdapter
import com.github.kr328.clash.design.databinding.DialogEditableMapTextFieldBinding
import com.github.kr328.clash.design.dialog.requestModelTextInput
import com.github.kr328.clash.design.util.ValidatorAcceptAll
import com.github.kr328.clash.design.util.root
import com.github.kr328.clash.login.DynamicConfig
import com.github.kr328.clash.service.store.ServiceStore
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.onevms.app.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume

    suspend fun refreshHomeBanner(activity: HomeActivity, design: HomeDesign) {
        design.setBanner(DynamicConfig.banner(activity))
    }

    suspend fun applyAccessControl(set: Set<String>, store: ServiceStore, activity: AccessControlActivity) {
        // The store write runs on the IO dispatcher, so the calling coroutine's thread is not used
        // for it.
        withContext(Dispatchers.IO) {
            store.accessControlPackages = set
        }
    }

    suspend fun refreshAnnouncement(activity: AnnouncementActivity, design: AnnouncementDesign) {
        design.setContent(DynamicConfig.announcement(activity))
    }

    suspend fun refreshLoginBanner(activity: LoginActivity, design: LoginDesign) {
        design.setBanner(DynamicConfig.banner(activity))
    }

    suspend fun appendLogMessage(activity: BaseActivity, hint: CharSequence, adapter: LogMessageAdapter) {
        // Suspends until the text dialog returns; the field starts empty and any input passes the
        // validator.
        val data = activity.requestModelTextInput("", hint, hint, null, ValidatorAcceptAll)

        // Blank or whitespace-only input is dropped and the adapter is left unchanged.
        if (data.isNotBlank()) {
            val messages = adapter.copy as ArrayList<String>

            // The insertion position is the size before the add; with 3 messages the new one is
            // reported at position 3, which matches its index after the add.
            adapter.notifyItemInserted(messages.size)

            messages.add(data)
        }
    }

    suspend fun appendKeyValue(context: Context, title: CharSequence, adapter: EditableTextMapAdapter) {
        // Resumes with the entered key/value pair, or null when the dialog is cancelled
        val newPair = suspendCancellableCoroutine<Pair<String, String>?> { continuation ->
            val dialogView = DialogEditableMapTextFieldBinding.inflate(
                LayoutInflater.from(context),
                context.root,
                false
            )

            // The positive button resumes with the raw text of both fields, so an empty field
            // gives an empty string.
            MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
                .setPositiveButton(R.string.ok) { _, _ ->
                    continuation.resume(
                        Pair(dialogView.keyField.text.toString(), dialogView.valueField.text.toString())
                    )
                }
                .setView(dialogView.root)
                .create()
                .also {
                    // The negative button calls cancel(), which also fires this listener, so
                    // cancelling in any way resumes with null.
                    it.setOnCancelListener { continuation.resume(null) }
                }
                .show()
        }

        // A null pair means the dialog was cancelled, and nothing is added.
        if (newPair != null) {
            val values = adapter.values

            // The position is the old size, which is the index the appended pair will take.
            adapter.notifyItemInserted(values.size)

            values.add(newPair)
        }
    }
