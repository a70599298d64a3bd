package com.github.kr328.clash.design

import android.view.View
import com.github.kr328.clash.design.databinding.CommonBannerBinding
import com.github.kr328.clash.design.model.Banner

/**
 * Shows one banner in the banner card. A banner the filter drops hides the card; a tap on the
 * card reports the banner, and the close icon hides it and reports it dismissed.
 */
class BannerFlipper(
    private val binding: CommonBannerBinding,
    onClick: (Banner) -> Unit,
    onDismiss: (Banner) -> Unit,
    private val filter: List<Banner>.() -> List<Banner> = { this },
) {
    private var current: Banner? = null

    init {
        binding.bannerCard.setOnClickListener { current?.let(onClick) }
        binding.bannerClose.setOnClickListener {
            current?.let {
                current = null
                binding.bannerCard.visibility = View.GONE
                onDismiss(it)
            }
        }
    }

    fun show(banner: Banner) {
        val shown = filter.invoke(listOf(banner)).firstOrNull()

        current = shown
        binding.bannerText.text = when (shown) {
            is Banner.Hello -> binding.bannerText.context.getString(shown.text)
            is Banner.Notice -> shown.text
            null -> null
        }
        binding.bannerCard.visibility = if (shown == null) View.GONE else View.VISIBLE
    }
}
