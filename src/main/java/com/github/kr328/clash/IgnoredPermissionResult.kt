package com.github.kr328.clash

import androidx.activity.result.ActivityResultCallback

/**
 * Both branches are empty, so the result never triggers any action.
 */
class IgnoredPermissionResult(private val caller: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(granted: Boolean) {
        // The result is ignored for both HomeActivity (0) and MainActivity callbacks.
        when (caller) {
            0 -> {}
            else -> {}
        }
    }
}
