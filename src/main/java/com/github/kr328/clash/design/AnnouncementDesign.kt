/*
 * Renders an HTML announcement into a text view whose links can be clicked. Each call goes through
 * a fixed pipeline: skip if unchanged, show a placeholder if empty, expand short colours, parse,
 * drop non-https links, link bare https URLs, then trim trailing whitespace.
 */
package com.github.kr328.clash.design

import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.AnnouncementActivity
import com.github.kr328.clash.design.databinding.DesignAnnouncementBinding
import com.github.kr328.clash.design.util.applyFrom
import com.github.kr328.clash.design.util.bindAppBarElevation
import com.github.kr328.clash.design.util.root
import com.onevms.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AnnouncementDesign(context: AnnouncementActivity) : Design<Unit>(context) {
    private val binding = DesignAnnouncementBinding
        .inflate(LayoutInflater.from(context), context.root, false)

    override val root: View
        get() = binding.root

    /**
     * Holds the last input to setContent. It is null before the first call, so the first call
     * always renders, even when the input is empty.
     */
    private var currentHtml: String? = null

    init {
        binding.self = this
        binding.activityBarLayout.applyFrom(context)
        binding.scrollRoot.bindAppBarElevation(binding.activityBarLayout)
        binding.content.movementMethod = LinkMovementMethod.getInstance()
    }

    suspend fun setContent(html: String) {
        withContext(Dispatchers.Main) {
            if (html == currentHtml) return@withContext
            currentHtml = html

            // An empty string is stored as currentHtml first, so repeated empty inputs also skip
            // the work.
            if (html.isEmpty()) {
                binding.content.text = context.getString(R.string.announcement_empty)
                return@withContext
            }

            // Expand 3-digit hex colors in inline styles to 6 digits.
            val normalized = SHORT_COLOR.replace(html) { m ->
                val r = m.groupValues[2]
                // For style="color:#f0a", group 1 is "color:" and r, g, b are f, 0 and a, giving
                // color:#ff00aa.
                val g = m.groupValues[3]
                val b = m.groupValues[4]
                "${m.groupValues[1]}#$r$r$g$g$b$b"
            }

            @Suppress("DEPRECATION")
            val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // API 24 and above use the flagged overload. Older versions fall back to the
                // deprecated one-argument form.
                Html.fromHtml(normalized, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(normalized)
            }

            // The text is copied into a mutable builder so that spans can be removed and added.
            val sb = SpannableStringBuilder(spanned)

            // Keep only https links.
            sb.getSpans(0, sb.length, URLSpan::class.java)
                .filter { !it.url.startsWith("https://") }
                .forEach { sb.removeSpan(it) }

            // Linkify bare https:// URLs in plain text, without trailing punctuation.
            BARE_LINK.findAll(sb).forEach { match ->
                val url = match.value.trimEnd('.', ',', ';', ':', '!', '?', ')')
                val start = match.range.first
                val end = start + url.length
                // getSpans returns any URLSpan overlapping the range, so text already inside a
                // kept https anchor is not linked a second time.
                if (sb.getSpans(start, end, URLSpan::class.java).isEmpty()) {
                    sb.setSpan(URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            // Strip trailing whitespace.
            var end = sb.length
            // Scans back from the end past whitespace. An all-whitespace result shrinks to length
            // zero.
            while (end > 0 && sb[end - 1].isWhitespace()) end--
            sb.delete(end, sb.length)

            binding.content.text = sb
        }
    }

    companion object {
        /**
         * A bare URL stops at whitespace, CJK ideographs or the listed full-width punctuation, so
         * a link followed directly by Chinese text ends before that text.
         */
        private val BARE_LINK = Regex("https://[^\\s一-鿿，。！？；：、（）《》【】“”]+")
        // A 3-digit hex color after "color:", followed by an optional semicolon and the closing quote.
        private val SHORT_COLOR = Regex(
            """(color\s*:\s*)#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])(?=\s*;?\s*['"])"""
        )
    }
}
