package com.github.kr328.clash.design.model

import com.onevms.app.R

sealed class Banner {
    abstract val id: String

    /** The greeting shown when there is no notice. */
    object Hello : Banner() {
        override val id = "hello"
        val text = R.string.banner_hello
    }

    data class Notice(override val id: String, val text: String) : Banner()
}
