/*
 * A Material card that inflates its component layout into itself and offers setters for its text
 * and subtext views.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.ComponentLargeActionLabelBinding
import com.google.android.material.card.MaterialCardView

/**
 * A card with a text and, when there is one, a subtext.
 */
class LargeActionCard(context: Context, attrs: AttributeSet?) : MaterialCardView(context, attrs) {
    private val binding = ComponentLargeActionLabelBinding.inflate(LayoutInflater.from(context), this, true)

    fun setText(text: CharSequence?) {
        binding.textView.text = text
    }

    fun setSubtext(text: CharSequence?) {
        binding.subtextView.text = text
        // It uses GONE, not INVISIBLE, so a null or empty subtext takes no space and the card
        // shrinks around the text.
        binding.subtextView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
