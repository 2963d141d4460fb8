/*
 * Builds a rounded background drawable with a shadow, sets seek bar progress with animation where
 * the platform supports it, sets a view's height, and animates a view's bottom margin. The shadow
 * drawable turns its resource ids into pixels and colors through the view's context, then works
 * out padding and the shadow offset from the elevation and the shadow gravity.
 */
package com.fenriro.sdk.veui.ext

import android.animation.Animator
import android.annotation.TargetApi
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.R

fun View.createInteractionShadowDrawable(
    @ColorRes
    bgColorRes: Int,
    @DimenRes
    cornerRadiusRes: Int,
    @ColorRes
    shadowColorRes: Int,
    @DimenRes
    elevationRes: Int,
    shadowGravity: Int,
): Drawable {
    val radius = context.resources.getDimensionPixelSize(cornerRadiusRes).toFloat()
    val elevation = context.resources.getDimensionPixelSize(elevationRes)
    val bgColor = ContextCompat.getColor(context, bgColorRes)
    val shadowColor = ContextCompat.getColor(context, shadowColorRes)
    // Eight values give the x and y radius for each of the four corners, and all of them are
    // equal.
    val cornerRadii = floatArrayOf(
        radius, radius, radius, radius,
        radius, radius, radius, radius
    )

    var dy = 0
    val padding = android.graphics.Rect()
    padding.left = elevation
    padding.right = elevation
    // Gravity is matched exactly, so BOTTOM or any combined flags fall to the else branch; with an
    // elevation of 6, TOP gives top padding 12, bottom padding 6 and dy -2.
    when (shadowGravity) {
        Gravity.CENTER -> {
            padding.top = elevation
            padding.bottom = elevation
            dy = 0
        }
        Gravity.TOP -> {
            padding.top = elevation * 2
            padding.bottom = elevation
            dy = -elevation / 3
        }
        else -> {
            padding.top = elevation
            padding.bottom = elevation * 2
            dy = elevation / 3
        }
    }

    val interactionDrawable = ShapeDrawable().apply {
        setPadding(padding)
        paint.apply {
            color = bgColor
            setShadowLayer(radius / 3, 0f, dy.toFloat(), shadowColor)
        }
        shape = RoundRectShape(cornerRadii, null, null)
    }

    return LayerDrawable(arrayOf<Drawable>(interactionDrawable)).apply {
        // The top and bottom insets are twice the elevation whatever the gravity, which leaves
        // room for the shadow.
        setLayerInset(0, elevation, elevation * 2, elevation, elevation * 2)
    }
}

@TargetApi(Build.VERSION_CODES.N)
fun AppCompatSeekBar.setAnimatedProgress(progress: Int, animated: Boolean) {
    // The two-argument setProgress exists from API 24, so older versions set the progress without
    // animation.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
        setProgress(progress, animated)
    } else {
        setProgress(progress)
    }
}

fun View.setHeight(height: Int): View {
    layoutParams.height = height
    requestLayout()
    return this
}

fun View.updateBottomMarginWithAnimation(margin: Int): Animator {
    // Cancels any animator kept under this tag before a new one starts.
    val currentAnimator = getTag(R.id.tag_current_animator) as? Animator
    currentAnimator?.cancel()

    val marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams
    // Starts from the current bottom margin, or from 0 when the layout params carry no margins.
    return bottomMarginAnimator(marginLayoutParams?.bottomMargin ?: 0, margin)
        .apply { start() }
}
