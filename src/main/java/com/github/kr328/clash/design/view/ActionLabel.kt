/*
 * Inflates its component layout into itself and, when constructed, fills the icon and text from
 * the XML attributes. setText can replace the text later.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.github.kr328.clash.design.databinding.ComponentActionLabelBinding
import com.onevms.app.R

/**
 * A tappable row with an icon (app:icon) and a text (app:text).
 */
class ActionLabel(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val binding = ComponentActionLabelBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ActionLabel).apply {
            binding.iconView.background = getDrawable(R.styleable.ActionLabel_icon)
            setText(getText(R.styleable.ActionLabel_text))
            // The typed array must be recycled once read, and all reads happen above this line.
            recycle()
        }
        // These make the row take taps and keyboard focus itself.
        isClickable = true
        isFocusable = true
    }

    fun setText(text: CharSequence?) {
        binding.textView.text = text
    }
}
