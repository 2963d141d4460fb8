package com.fenriro.sdk.core.ui.ext

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.appcompat.widget.TooltipCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.ClickIntervalProvider
import com.fenriro.sdk.core.ui.OneFirePerIntervalClickListener
import com.google.android.material.tabs.TabLayout
import java.util.WeakHashMap

/**
 * Sets a click listener that ignores the clicks coming within the interval of
 * [ClickIntervalProvider] (taken at the time of the call) after the last accepted one, so a double
 * tap does not run an action twice.
 */
fun View.setOneFirePerIntervalClickListener(itemClickListener: (View) -> Unit) {
    setOnClickListener(
        OneFirePerIntervalClickListener(ClickIntervalProvider.obtainInterval().milliseconds, itemClickListener)
    )
}

/**
 * Changes the given margins and keeps the others, e.g. `updateMargin(bottom = 24)`. Does nothing
 * when the view's layout params carry no margins.
 */
fun View.updateMargin(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null
) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(
        left ?: params.leftMargin,
        top ?: params.topMargin,
        right ?: params.rightMargin,
        bottom ?: params.bottomMargin
    )
    // Assigning the params again requests a new layout.
    layoutParams = params
}

/**
 * Fades the view in (VISIBLE first) or out (GONE at the end). Nothing is animated when the view
 * already is in the requested state.
 */
fun View.setVisibleOrGoneWithAlpha(visible: Boolean) = setVisibleWithAlpha(visible, View.GONE)

/**
 * Like [setVisibleOrGoneWithAlpha], but a hidden view stays INVISIBLE and keeps its space.
 */
fun View.setVisibleOrInvisibleWithAlpha(visible: Boolean) = setVisibleWithAlpha(visible, View.INVISIBLE)

private fun View.setVisibleWithAlpha(visible: Boolean, hiddenVisibility: Int) {
    if (visible) {
        if (visibility == View.VISIBLE && alpha == 1F) {
            return
        }
        // A view that was hidden starts transparent, so it really fades in.
        if (visibility != View.VISIBLE) {
            alpha = 0F
        }
        visibility = View.VISIBLE
        animateAlpha(1F).animate(duration = FAST_ANIMATION_DURATION_MS)
    } else {
        if (visibility != View.VISIBLE) {
            visibility = hiddenVisibility
            return
        }
        animateAlpha(0F).animate(
            duration = FAST_ANIMATION_DURATION_MS,
            onAnimationEnd = {
                // A later fade-in may have started meanwhile; only a still transparent view goes.
                if (alpha == 0F) {
                    visibility = hiddenVisibility
                }
            }
        )
    }
}

/**
 * Hides the view at once, without animation, and frees its space.
 */
fun View.hide() {
    visibility = View.GONE
}

/**
 * Applies a text appearance style to this text view, on every API level.
 */
fun TextView.withTextAppearance(@StyleRes appearance: Int) {
    TextViewCompat.setTextAppearance(this, appearance)
}

/**
 * Calls [block] with the window insets each time they are dispatched to this view, and asks for
 * them at once when the view is already attached. Replaces a previous insets listener.
 */
fun View.doOnApplyWindowInsets(block: (WindowInsets) -> Unit) {
    setOnApplyWindowInsetsListener { _, insets ->
        block(insets)
        insets
    }
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

/**
 * Margins each view had before the system window insets were first added to them.
 */
private val initialMargins = WeakHashMap<View, Rect>()

/**
 * Adds the system window insets (status and navigation bars) to the view's own margins, so its
 * content is not covered by them. Repeated calls start from the original margins, so the insets
 * are never added twice.
 */
@Suppress("DEPRECATION")
fun View.addSystemWindowMargins(insets: WindowInsets) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val initial = initialMargins.getOrPut(this) {
        Rect(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin)
    }
    updateMargin(
        left = initial.left + insets.systemWindowInsetLeft,
        top = initial.top + insets.systemWindowInsetTop,
        right = initial.right + insets.systemWindowInsetRight,
        bottom = initial.bottom + insets.systemWindowInsetBottom
    )
}

fun Sequence<View>.addSystemWindowMargins(insets: WindowInsets) {
    forEach { it.addSystemWindowMargins(insets) }
}

/**
 * Tints the whole drawable with [color], keeping its shape (its alpha).
 */
fun Drawable.applyColor(@ColorInt color: Int) {
    colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}

/**
 * Removes every item decoration of the list, e.g. before other dividers are added.
 */
fun RecyclerView.removeDecorations() {
    while (itemDecorationCount > 0) {
        removeItemDecorationAt(0)
    }
}

/**
 * Removes the tooltips that a long press on a tab shows. Applies to the tabs present now.
 */
fun TabLayout.disableTooltips() {
    for (index in 0 until tabCount) {
        getTabAt(index)?.view?.let { tabView ->
            TooltipCompat.setTooltipText(tabView, null)
        }
    }
}
