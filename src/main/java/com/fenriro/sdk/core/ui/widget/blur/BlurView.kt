package com.fenriro.sdk.core.ui.widget.blur

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.renderscript.RenderScript
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ui.R
import kotlin.math.max

/**
 * Shows a blurred copy of what lies behind it, tinted with overlay_color. Before each frame the
 * window content under the view is drawn into a bitmap made downsample_factor times smaller,
 * blurred with blur_radius, and drawn stretched over the view.
 */
class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val blurRadius: Float
    private val downsampleFactor: Float
    private val overlayColor: Int

    private var blur: IBlur? = null
    private var blurringBitmap: Bitmap? = null
    private var blurredBitmap: Bitmap? = null
    private var blurringCanvas: Canvas? = null
    private var isBlurPrepared = false
    private var decorView: View? = null

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val overlayPaint = Paint()
    private val sourceRect = Rect()
    private val destinationRect = Rect()
    private val decorLocation = IntArray(2)
    private val ownLocation = IntArray(2)

    /**
     * Set when this view invalidated itself after a blur; the frame that this invalidation causes
     * is not blurred again, otherwise every frame would schedule the next one.
     */
    private var isSelfInvalidated = false

    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (isSelfInvalidated) {
            isSelfInvalidated = false
        } else if (isShown) {
            renderBlur()
        }
        true
    }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.BlurView, defStyleAttr, 0).apply {
            blurRadius = getDimension(
                R.styleable.BlurView_blur_radius,
                resources.getDimension(R.dimen.blur_view_default_radius)
            )
            downsampleFactor = max(MIN_DOWNSAMPLE_FACTOR, getFloat(R.styleable.BlurView_downsample_factor, DEFAULT_DOWNSAMPLE_FACTOR))
            overlayColor = getColor(
                R.styleable.BlurView_overlay_color,
                ContextCompat.getColor(context, R.color.blur_view_default_color)
            )
            recycle()
        }
        overlayPaint.color = overlayColor
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The whole window is the source, so views of other containers behind this one show too.
        decorView = context.findActivity()?.window?.decorView ?: rootView
        decorView?.viewTreeObserver?.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        decorView?.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)
        decorView = null
        releaseBitmaps()
        blur?.release()
        blur = null
        super.onDetachedFromWindow()
    }

    override fun draw(canvas: Canvas) {
        // While the window is drawn into the blur source, this view must not draw itself into it.
        if (canvas === blurringCanvas) {
            return
        }
        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = blurredBitmap
        if (bitmap != null && isBlurPrepared) {
            sourceRect.set(0, 0, bitmap.width, bitmap.height)
            destinationRect.set(0, 0, width, height)
            canvas.drawBitmap(bitmap, sourceRect, destinationRect, bitmapPaint)
        }
        canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), overlayPaint)
    }

    private fun renderBlur() {
        val source = decorView ?: return
        if (width == 0 || height == 0) {
            return
        }
        if (!prepareBitmaps()) {
            return
        }
        val bitmap = blurringBitmap ?: return
        val output = blurredBitmap ?: return
        val canvas = blurringCanvas ?: return

        source.getLocationOnScreen(decorLocation)
        getLocationOnScreen(ownLocation)
        val dx = decorLocation[0] - ownLocation[0]
        val dy = decorLocation[1] - ownLocation[1]

        // Areas the window leaves transparent take the overlay colour, fully opaque.
        bitmap.eraseColor(overlayColor or OPAQUE_ALPHA)
        val saveCount = canvas.save()
        // Scaled down and moved so that the part of the window under this view fills the bitmap.
        canvas.scale(bitmap.width.toFloat() / width, bitmap.height.toFloat() / height)
        canvas.translate(dx.toFloat(), dy.toFloat())
        source.draw(canvas)
        canvas.restoreToCount(saveCount)

        blur?.blur(bitmap, output)
        isSelfInvalidated = true
        invalidate()
    }

    /**
     * (Re)creates the bitmaps when the view size changed and prepares the blur for them. False
     * when the blur is not available.
     */
    private fun prepareBitmaps(): Boolean {
        val scaledWidth = max(1, (width / downsampleFactor).toInt())
        val scaledHeight = max(1, (height / downsampleFactor).toInt())
        // The radius shrinks with the bitmap, so the look does not depend on the factor.
        val scaledRadius = blurRadius / downsampleFactor

        val current = blurringBitmap
        if (current == null || current.width != scaledWidth || current.height != scaledHeight) {
            releaseBitmaps()
            val newBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
            blurringBitmap = newBitmap
            blurringCanvas = Canvas(newBitmap)
            blurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
            val impl = blur ?: BlurImpl(RenderScript.create(context)).also { blur = it }
            isBlurPrepared = impl.prepare(newBitmap, scaledRadius)
        }
        return isBlurPrepared
    }

    private fun releaseBitmaps() {
        blurringBitmap?.recycle()
        blurringBitmap = null
        blurredBitmap?.recycle()
        blurredBitmap = null
        blurringCanvas = null
        isBlurPrepared = false
    }

    private fun Context.findActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }

    private companion object {
        const val DEFAULT_DOWNSAMPLE_FACTOR = 4F
        const val MIN_DOWNSAMPLE_FACTOR = 1F
        const val OPAQUE_ALPHA = -0x1000000
    }
}
