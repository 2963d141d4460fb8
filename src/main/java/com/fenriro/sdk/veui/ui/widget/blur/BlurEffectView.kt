/*
 * A blur area frame that sits on its parent and changes itself from touches: it moves its x and y,
 * or resizes its layout params when the press starts on the resize icon. Raw screen coordinates
 * are tracked because the view moves under the finger. The ActionCallback hears onStart on press,
 * onChange for each applied move, and onClick then onEnd on release, or only onEnd on cancel. The
 * selected state only controls whether the icon is drawn.
 */
package com.fenriro.sdk.veui.ui.widget.blur

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.R
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The frame of a blur area on the board: a circle or a square. Dragging inside moves the area; the
 * selected area shows an icon at its corner, and dragging that icon resizes the area.
 */
@SuppressLint("ViewConstructor")
class BlurEffectView(
    context: Context,
    private val borderType: BorderType,
    layoutParams: ViewGroup.LayoutParams
) : View(context) {

    /**
     * Picks whether onDraw strokes an oval or a rectangle.
     */
    enum class BorderType { Circle, Square }

    /**
     * onClick comes only for a release without movement past the slop, and always before onEnd.
     */
    interface ActionCallback {
        fun onStart()
        fun onChange()
        fun onEnd()
        fun onClick()
    }

    /** Size of the blurred area, which the view fills. */
    val contentWidth: Int get() = layoutParams.width
    /**
     * Both sizes come from layoutParams, so they are the area's set size, not the measured size.
     */
    val contentHeight: Int get() = layoutParams.height

    private var actionCallback: ActionCallback? = null
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.blur_border_color)
        strokeWidth = context.resources.getDimension(R.dimen.blur_border_width)
    }
    private val scaleIcon: Drawable?
    private val scaleIconSize = context.resources.getDimensionPixelSize(R.dimen.blur_icon_size)
    /**
     * At twice the icon size, the frame always fits its resize icon.
     */
    private val minSize = scaleIconSize * 2

    /**
     * Screen coordinates are used because local coordinates would shift as the view itself moves.
     */
    private var lastRawX = 0f
    private var lastRawY = 0f
    private var downRawX = 0f
    private var downRawY = 0f
    private var isResizing = false
    private var isMoved = false

    init {
        this.layoutParams = layoutParams
        // With no attribute set, the icon comes from the theme only.
        val attributes = context.obtainStyledAttributes(null, R.styleable.BlurEffectView)
        scaleIcon = attributes.getResourceId(R.styleable.BlurEffectView_blur_scale_icon, 0)
            .takeIf { it != 0 }
            ?.let { ContextCompat.getDrawable(context, it) }
        attributes.recycle()
    }

    fun setActionCallback(callback: ActionCallback) {
        actionCallback = callback
    }

    /** The area takes the size of [params]. */
    fun changeSize(params: ViewGroup.LayoutParams) {
        // The existing params are changed and then assigned again, which requests a new layout.
        layoutParams = layoutParams.apply {
            width = params.width
            height = params.height
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Redraws so the resize icon appears or disappears.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insetting by half the stroke keeps the whole border inside the view.
        val inset = borderPaint.strokeWidth / 2
        when (borderType) {
            BorderType.Circle -> canvas.drawOval(inset, inset, width - inset, height - inset, borderPaint)
            BorderType.Square -> canvas.drawRect(inset, inset, width - inset, height - inset, borderPaint)
        }
        if (isSelected) {
            scaleIcon?.run {
                setBounds(width - scaleIconSize, height - scaleIconSize, width, height)
                draw(canvas)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                lastRawX = event.rawX
                lastRawY = event.rawY
                isMoved = false
                // Resizing only starts on a selected frame, in the icon square at its bottom-right
                // corner.
                isResizing = isSelected && event.x >= width - scaleIconSize && event.y >= height - scaleIconSize
                actionCallback?.onStart()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - lastRawX
                val dy = event.rawY - lastRawY
                // lastRaw stays at the press point until the first move is applied, so the slop
                // distance itself is included in that first step; with an 8 px slop, a 10 px drag
                // moves the view 10 px at once.
                if (!isMoved && (dx * dx + dy * dy) > TOUCH_SLOP_PX * TOUCH_SLOP_PX) {
                    isMoved = true
                }
                if (isMoved) {
                    if (isResizing) {
                        layoutParams = layoutParams.apply {
                            // The bottom-right corner follows the finger; with an icon of 24 px
                            // neither side goes below 48 px.
                            width = max(minSize, (width + dx).roundToInt())
                            height = max(minSize, (height + dy).roundToInt())
                        }
                    } else {
                        // x and y are the translated position, so the area moves without a new
                        // layout.
                        x += dx
                        y += dy
                    }
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    actionCallback?.onChange()
                }
            }
            MotionEvent.ACTION_UP -> {
                // A release without movement past the slop counts as a click.
                if (!isMoved) {
                    actionCallback?.onClick()
                }
                actionCallback?.onEnd()
            }
            // A cancelled gesture ends without a click.
            MotionEvent.ACTION_CANCEL -> actionCallback?.onEnd()
        }
        return true
    }

    private companion object {
        const val TOUCH_SLOP_PX = 8f
    }
}
