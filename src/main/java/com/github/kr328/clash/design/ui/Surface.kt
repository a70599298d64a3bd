package com.github.kr328.clash.design.ui

import androidx.databinding.BaseObservable

/**
 * The area a design is drawn in; bindings pad their views to its insets.
 */
class Surface : BaseObservable() {
    @JvmField
    var insets = Insets(0, 0, 0, 0)
}
