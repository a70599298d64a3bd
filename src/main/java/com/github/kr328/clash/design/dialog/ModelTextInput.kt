/*
 * Shows a Material dialog with one text field on the main thread and suspends until the dialog
 * yields a string. The OK button gets its own listener after show(), so a rejected value keeps the
 * dialog open. The dismiss listener and cancellation cover every other way the dialog can close.
 */
package com.github.kr328.clash.design.dialog

import android.content.Context
import android.content.DialogInterface
import com.github.kr328.clash.design.util.Validator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.onevms.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Asks for one line of text. OK answers the text once the validator accepts it (otherwise the
 * field shows [error]); closing the dialog any other way answers [initial].
 */
suspend fun Context.requestModelTextInput(
    initial: String,
    title: CharSequence,
    hint: CharSequence?,
    error: CharSequence?,
    validator: Validator,
): String = withContext(Dispatchers.Main) {
    suspendCancellableCoroutine { ctx ->
        val layout = TextInputLayout(this@requestModelTextInput)
        val field = TextInputEditText(layout.context)

        layout.hint = hint
        layout.addView(field)
        field.setText(initial)

        val dialog = MaterialAlertDialogBuilder(this@requestModelTextInput)
            .setTitle(title)
            .setView(layout)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
            .setOnDismissListener { if (ctx.isActive) ctx.resume(initial) }
            .show()

        // This is set on the shown dialog, not through setPositiveButton, because the builder's
        // button handler would dismiss the dialog even when the input is invalid.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val text = field.text?.toString().orEmpty()

            if (validator(text)) {
                // It resumes before dismissing, so the dismiss listener finds the continuation
                // inactive and does not resume a second time with initial.
                ctx.resume(text)
                dialog.dismiss()
            } else {
                layout.error = error
            }
        }

        ctx.invokeOnCancellation { dialog.dismiss() }
    }
}
