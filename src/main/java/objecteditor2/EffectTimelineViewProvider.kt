/*
 * Builds and refreshes the timeline views for object effects: a themed TextView for text and blur
 * effects, an ImageView for stickers and a plain View otherwise, each sized to the effect's
 * duration. Background colors are picked per effect kind, with captions kept apart from ordinary
 * text. Linked text gets a link icon span in front. updateViewIfNeeded reuses an existing view and
 * rewrites its text only when the text or the duration differ.
 */
package objecteditor2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import app.resource.ColorResources
import com.fenriro.sdk.core.ui.ext.applyColor
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.getVectorDrawable
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import measure.toPixels

internal class EffectTimelineViewProvider : TimelineViewProvider {

    override fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double): View {
        // Only object effects are accepted; any other TimedEffect throws IllegalArgumentException
        // before a view is built.
        require(info is ObjectEffect)

        val view = when (info) {
            is ObjectEffect.TextEffect -> {
                val link = info.appearanceParams.link
                val text = info.appearanceParams.text
                // The text view is themed by wrapping the context with the style resolved from
                // timelineTextViewStyle.
                TextView(
                    ContextThemeWrapper(
                        context,
                        context.getResIdFromAttr(R.attr.timelineTextViewStyle)
                    )
                ).apply {
                    this.text = text
                    // Linked text gets the link icon in front; text without a link stays plain.
                    if (link != null) {
                        applyLinkStyle(this)
                    }
                }
            }

            is ObjectEffect.StickerEffect -> {
                val stickerName = info.title
                val stickerUri = info.uri
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_START
                    contentDescription = stickerName
                    setImageURI(stickerUri)
                }
            }

            is ObjectEffect.BlurEffect -> {
                val text = info.title
                TextView(
                    ContextThemeWrapper(
                        context,
                        context.getResIdFromAttr(R.attr.timelineTextViewStyle)
                    )
                ).apply {
                    this.text = text
                }
            }

            else -> {
                View(context)
            }
        }
        // Width is the duration divided by timeMsPerPixel and passed to toPixels. For example,
        // 3000 ms ÷ 10 gives 300; it is 0 while the scale is not known yet. Height wraps the content.
        view.layoutParams = ViewGroup.LayoutParams(
            toPixels(if (timeMsPerPixel > 0) info.effectDurationMs / timeMsPerPixel else 0.0),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        return view
    }

    override fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int): Int {
        // The color chosen by resolveEffectColor is passed to mutateColor together with the
        // caller's alpha.
        return mutateColor(resolveEffectColor(context, timedEffect), alpha)
    }

    override fun provideBackgroundOutlineResource(view: View): Int {
        return ColorResources.effectOutline
    }

    private fun resolveEffectColor(context: Context, timedEffect: TimedEffect): Int {
        // Order matters: the caption check must come before the plain TextEffect branch, or
        // captions would get the text color.
        @ColorRes val res = when {
            (timedEffect is ObjectEffect.TextEffect
                && timedEffect.isCaptionEffect) -> R.color.effectCaption
            timedEffect is ObjectEffect.TextEffect -> R.color.effectText
            timedEffect is ObjectEffect.StickerEffect -> R.color.effectStickers
            timedEffect is ObjectEffect.BlurEffect -> R.color.effectPixelation
            else -> R.color.effectUnknown
        }
        return ContextCompat.getColor(context, res)
    }

    @SuppressLint("ResourceType")
    private fun applyLinkStyle(view: TextView) {
        // Reads textColor, falling back to white, so that the link icon is tinted like the text;
        // the typed array is recycled right after the read.
        val linkAttributes = view.context.obtainStyledAttributes(
            R.attr.timelineTextViewStyle, intArrayOf(android.R.attr.textColor)
        )
        val textColor = linkAttributes.getInt(0, Color.WHITE)
        linkAttributes.recycle()

        val linkDrawable = view.context.getVectorDrawable(com.fenriro.sdk.core.ui.R.drawable.ic_link_small)?.apply {
            applyColor(textColor)
        }
        // Two spaces are added in front: the icon span covers only the first one, over range 0 to
        // 1, and the second separates the icon from the text.
        val placeholderString = "  " + view.text.toString()
        view.text = SpannableStringBuilder(placeholderString).apply {
            linkDrawable?.setBounds(0, 0, linkDrawable.intrinsicWidth, linkDrawable.intrinsicHeight)
            setSpan(ImageSpan(linkDrawable as Drawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    override fun updateViewIfNeeded(
        view: View, newEffect: TimedEffect, previousEffect: TimedEffect, timeMsPerPixel: Double
    ) {
        // Only text effects are refreshed; views for other kinds are left as they are.
        if (newEffect is ObjectEffect.TextEffect) {
            // A text effect must still be shown by a TextView and must replace a text effect, or
            // IllegalArgumentException is thrown.
            require(view is TextView)
            require(previousEffect is ObjectEffect.TextEffect)
            // The text is rewritten when either the text or the duration changed; otherwise the
            // view is untouched.
            if (newEffect.appearanceParams.text != previousEffect.appearanceParams.text
                || newEffect.effectDurationMs != previousEffect.effectDurationMs
            ) {
                view.apply {
                    text = newEffect.appearanceParams.text
                    // Setting new text drops the old icon span, so the link style has to be
                    // applied again to the new text.
                    if (newEffect.appearanceParams.link != null) {
                        applyLinkStyle(view)
                    }
                }
            }
        }
    }
}
