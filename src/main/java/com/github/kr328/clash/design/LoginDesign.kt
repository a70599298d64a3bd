/*
 * Runs the login screen, which checks the entered email and password and sends a Login request on
 * the design's requests channel. Taps on the banner become OpenAnnouncement requests, and
 * dismissing it becomes a DismissBanner request. While the binding's processing flag is set,
 * requestLogin sends nothing, so repeated taps cannot submit twice. Each suspend setter switches
 * to the Main dispatcher, so callers on any thread can update the processing state, the banner,
 * the email field or the password error.
 */
package com.github.kr328.clash.design

import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import com.github.kr328.clash.LoginActivity
import com.github.kr328.clash.design.databinding.DesignLoginBinding
import com.github.kr328.clash.design.model.Banner
import com.github.kr328.clash.design.util.root
import com.onevms.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginDesign(context: LoginActivity) : Design<LoginDesign.Request>(context) {
    sealed class Request {
        object OpenAnnouncement : Request()
        data class DismissBanner(val id: String) : Request()
        data class Login(val email: String, val password: String) : Request()
    }

    val binding = DesignLoginBinding.inflate(LayoutInflater.from(context), context.root, false)

    val banner = BannerFlipper(
        binding.banner,
        { requests.trySend(Request.OpenAnnouncement) },
        { requests.trySend(Request.DismissBanner(it.id)) },
    )

    override val root: View
        get() = binding.root

    init {
        binding.self = this

        // Pressing Done on the keyboard submits like the login button; returning true consumes
        // that action, and other actions fall through.
        binding.passwordField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requestLogin()
                true
            } else {
                false
            }
        }
    }

    fun requestLogin() {
        if (binding.processing)
            return

        val email = binding.emailField.text?.toString()?.trim().orEmpty()
        // The password is not trimmed, and only an empty one is rejected.
        val password = binding.passwordField.text?.toString() ?: ""

        // Errors from the previous attempt are cleared before checking again.
        binding.emailLayout.error = null
        binding.passwordLayout.error = null

        val isValidEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches()
        // The email is checked first, so if both fields are bad, only the email error is shown.
        if (!isValidEmail) {
            binding.emailLayout.error = context.getString(R.string.login_invalid_email)
            return
        }

        if (password.isEmpty()) {
            binding.passwordLayout.error = context.getString(R.string.should_not_be_blank)
            return
        }

        requests.trySend(Request.Login(email, password))
    }

    suspend fun setProcessing(value: Boolean) = withContext(Dispatchers.Main) {
        binding.processing = value
    }

    suspend fun setBanner(value: Banner) = withContext(Dispatchers.Main) {
        banner.show(value)
    }

    suspend fun setEmail(email: String) = withContext(Dispatchers.Main) {
        binding.emailField.setText(email)
    }

    suspend fun showPasswordError(message: String) = withContext(Dispatchers.Main) {
        binding.passwordLayout.error = message
        // Focus moves to the password field so the user can retype it straight away.
        binding.passwordField.requestFocus()
    }
}
