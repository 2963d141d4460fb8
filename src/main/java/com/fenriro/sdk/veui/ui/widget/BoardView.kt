/*
 * Shows editor effects (text, stickers, interaction images and blur regions) as child views laid
 * over a GL video viewport, and lets the user drag, pinch, rotate and delete them. Effect
 * coordinates are kept in video-resolution units; setCoordinates and createViewLayoutParams
 * convert them to board pixels, and calculateNewCoordinatesParams converts a moved view back
 * before it is reported through OnActionCallback. setEffects reconciles the child views with a new
 * effect set, waiting for a layout pass when needed, and setPosition shows only the effects active
 * at a timeline time. screenViewport and onActionCallback must both be set before effect views can
 * be built or placed.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.view.children

import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.animateAlpha
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.core.ui.R as CoreR
import com.fenriro.sdk.veui.databinding.ViewEditorBoardBinding
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.sameHiRes
import com.fenriro.sdk.veui.ui.widget.blur.BlurEffectView
import com.fenriro.sdk.veui.ui.widget.gestures.MultiTouchGestureDetector

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Holds the inflated delete icon plus one child view per effect; each effect view stores its
 * ObjectEffect in the tag R.id.tag_object_effect, and every lookup from effect to view compares
 * against that tag.
 */
internal class BoardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * videoSize is the resolution in which effect coordinates are expressed; it is read through
     * requireActionCallback, so the callback must be set before any effect view is created or
     * positioned.
     */
    interface OnActionCallback {
        val videoSize: Size

        fun onDelete(effect: ObjectEffect)
        /**
         * Called on every drag step with the view's position already converted into video units.
         */
        fun onMove(effect: ObjectEffect, params: ObjectEffectCoordinatesParams)

        fun onStartAction(effect: ObjectEffect)
        fun onEndAction(effect: ObjectEffect, params: ObjectEffectCoordinatesParams)
        /**
         * Receives null when a press on the board lands on no child (see onPointerUp).
         */
        fun onClick(effect: ObjectEffect?)
    }

    companion object {
        /**
         * Scale forced onto a dragged view while the pointer is over the delete icon.
         */
        private const val SCALE_FACTOR_DELETE = 0.5f
    }

    /**
     * The view that is currently being dragged; while it is non-null, the touch listeners of all
     * other children return false, so only one effect is manipulated at a time.
     */
    private var currentViewInTouch: View? = null

    /**
     * Kept so that starting a new fade cancels the one still running instead of letting two fight
     * over alpha.
     */
    private var deleteImageAnimatorSet: AnimatorSet? = null

    /**
     * Last set passed to setEffects; updateEffectsView resizes and repositions these when the
     * viewport changes.
     */
    private var objectEffects = setOf<ObjectEffect>()

    /**
     * A new viewport changes both the clip (through onLayout) and the pixel scale, so every effect
     * view is resized and moved again.
     */
    var screenViewport: GlViewport? = null
        set(value) {
            field = value
            requestLayout()
            updateEffectsView()
        }

    private var imageLoader: ImageLoader? = null
    var onActionCallback: OnActionCallback? = null

    /**
     * Index 0 is the inactive color and index 1 the active one, selected with Boolean.intValue().
     */
    private var backgroundColors: IntArray = IntArray(0)

    /**
     * Lazy so it is built only after init has filled backgroundColors with two entries; each
     * animation frame paints the board background.
     */
    private val backgroundColorAnimator: ValueAnimator by lazy(LazyThreadSafetyMode.NONE) {
        ValueAnimator().apply {
            setIntValues(backgroundColors[0], backgroundColors[1])
            setEvaluator(ArgbEvaluator())
            addUpdateListener { setBackgroundColor(this.animatedValue as Int) }
            duration = 250L
        }
    }

    /**
     * Screen-space hit area of the delete icon, grown by board_delete_btn_padding on every side.
     * It is computed on first access, during the first drag move, and is never recomputed
     * afterwards.
     */
    private val deleteBtnRect: Rect by lazy(LazyThreadSafetyMode.NONE) {
        val tmp = IntArray(2)
        val padding = context.resources.getDimensionPixelSize(R.dimen.board_delete_btn_padding)
        binding.editorBoardDeleteImage.getLocationOnScreen(tmp)
        Rect(
            tmp[0] - padding,
            tmp[1] - padding,
            tmp[0] + binding.editorBoardDeleteImage.width + padding,
            tmp[1] + binding.editorBoardDeleteImage.height + padding
        )
    }
    /**
     * Reused by onLayout on every pass instead of allocating a new Rect.
     */
    private val clipRect = Rect()

    private val binding: ViewEditorBoardBinding =
        ViewEditorBoardBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Same inactive/active layout as backgroundColors; the chosen entry is applied to the delete
     * icon as a multiply color filter.
     */
    private val deleteBtnColors: IntArray
    /**
     * When false, animateDeleteButton returns at once and a drag over the icon area never marks
     * the view for deletion.
     */
    private val deleteButtonVisible: Boolean

    init {

        // Forcing left-to-right keeps x/y placement from being mirrored in right-to-left locales.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR)

        // Colors that are not set in the style fall back to 0.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BoardView)
        val colorActive = ta.getColor(R.styleable.BoardView_editor_board_background_color_active, 0)
        backgroundColors =
            intArrayOf(
                ta.getColor(R.styleable.BoardView_editor_board_background_color_inactive, 0),
                colorActive
            )

        val deleteColorActive =
            ta.getColor(R.styleable.BoardView_editor_board_delete_button_color_active, 0)

        deleteBtnColors =
            intArrayOf(
                ta.getColor(R.styleable.BoardView_editor_board_delete_button_color_inactive, 0),
                deleteColorActive
            )

        val deleteImage = ta.getResourceId(
            R.styleable.BoardView_editor_board_icon_delete,
            CoreR.drawable.ic_default
        )
        // Falls back to CoreR.drawable.ic_default when the attribute is not set.
        binding.editorBoardDeleteImage.setImageResource(deleteImage)

        deleteButtonVisible =
            ta.getBoolean(R.styleable.BoardView_editor_board_delete_visible, true)
        // Recycled only after every attribute has been read.
        ta.recycle()
    }

    /**
     * Gives the view its own MultiTouchGestureDetector, whose GestureCallback is bound to that
     * view and keeps that view's gesture state.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun addGestureListener(
        view: View,
        actionConfig: MultiTouchGestureDetector.ActionConfig =
            MultiTouchGestureDetector.ActionConfig()
    ) {

        val detector = MultiTouchGestureDetector(
            GestureCallback(view),
            actionConfig
        )

        view.setOnTouchListener { v, event ->
            if (!isGesturesEnabled) {
                // Returning false lets the event pass on to the board, which intercepts everything
                // while gestures are disabled.
                return@setOnTouchListener false
            }

            // True when no drag is running or when this view owns it. For example, while sticker A
            // is dragged, a finger on sticker B finds currentViewInTouch == A, so B's detector is
            // skipped and false is returned.
            val shouldHandleTouchEvent = currentViewInTouch?.let { it == v } ?: true

            if (shouldHandleTouchEvent) {
                detector.onTouchEvent(event)
            }
            shouldHandleTouchEvent
        }
    }

    /**
     * Removes every child except the delete icon whose tagged effect is no longer in effects.
     */
    private fun removeOldEffects(
        views: Sequence<View>,
        effects: Set<ObjectEffect>
    ) {
        // Delete views with effect that has been already removed
        val viewsToDelete = views.toList()

        viewsToDelete.forEach { v ->
            if (v.id != binding.editorBoardDeleteImage.id) {
                if (getEffect(v) !in effects) {
                    removeView(v)
                }
            }
        }
    }

    /**
     * Starts from the current animatedValue, so reversing in the middle of a fade continues from
     * the color on screen instead of jumping.
     */
    private fun animateChangeBackgroundColor(active: Boolean) {
        val prevColor = backgroundColorAnimator.animatedValue as Int
        val newColor = backgroundColors[active.intValue()]
        backgroundColorAnimator.run {
            cancel()
            setIntValues(prevColor, newColor)
            start()
        }
    }

    /**
     * VISIBLE is set when the fade starts, so a fade-in can be seen, and INVISIBLE only after a
     * fade-out ends, so the icon keeps its layout slot.
     */
    private fun animateDeleteButton(visible: Boolean) {
        if (!deleteButtonVisible) return

        deleteImageAnimatorSet?.cancel()

        val targetAlpha = if (visible) {
            1f
        } else {
            0f
        }
        val alphaAnimator = binding.editorBoardDeleteImage.animateAlpha(targetAlpha)
        deleteImageAnimatorSet = alphaAnimator.animate(
            duration = 250L,
            onAnimationStart = {
                if (visible) {
                    binding.editorBoardDeleteImage.visibility = VISIBLE
                }
            },
            onAnimationEnd = {
                if (!visible) {
                    binding.editorBoardDeleteImage.visibility = INVISIBLE
                }
            }
        )
    }

    /**
     * Converts a view's board-pixel position and size into video units using the ratio
     * videoRes/viewport. widthDiff and heightDiff treat the viewport as centered in the board.
     * Example: video 1080 wide, viewport 540 px, board 600 px, so the ratio is 2 and widthDiff =
     * 1080 − 1200 = −120; a view at x = 30 (the viewport's left edge) maps to 60 − 60 = 0. Width
     * is the unscaled size times 2. Scale and rotation pass through unchanged.
     */
    private fun calculateNewCoordinatesParams(
        screenViewport: GlViewport,
        newSizeW: Int,
        newSizeH: Int,
        x: Float,
        y: Float,
        scale: Float = 0.0f,
        rotation: Float = 0.0f
    ): ObjectEffectCoordinatesParams {

        val (videoResX, videoResY) = requireActionCallback.videoSize.run {
            Pair(
                width.toFloat(),
                height.toFloat()
            )
        }

        val (pxW, pxH) = Pair(screenViewport.width.toFloat(), screenViewport.height.toFloat())

        val widthDiff = (videoResX - (width * videoResX) / pxW)
        val heightDiff = (videoResY - height * videoResY / pxH)

        val result = ObjectEffectCoordinatesParams(
            x = (x * videoResX / pxW) + (widthDiff / 2),
            y = (y * videoResY / pxH) + (heightDiff / 2),
            width = newSizeW * videoResX / pxW,
            height = newSizeH * videoResY / pxH,
            scale = scale,
            rotation = rotation
        )
        return result
    }

    /**
     * Exact inverse of calculateNewCoordinatesParams. With the numbers above, video x 0 gives (0 +
     * 60) / 1080 × 540 = 30 px. It does nothing while screenViewport is null; blur views pass
     * false for scale and rotation.
     */
    private fun setCoordinates(
        view: View,
        coordinatesParams: ObjectEffectCoordinatesParams,
        applyScale: Boolean = true,
        applyRotation: Boolean = true
    ) {
        screenViewport?.let { screenViewport ->
            val (videoResX, videoResY) = requireActionCallback.videoSize.run {
                Pair(
                    width.toFloat(),
                    height.toFloat()
                )
            }

            val (pxW, pxH) = Pair(screenViewport.width.toFloat(), screenViewport.height.toFloat())

            val widthDiff = (videoResX - (width * videoResX) / pxW)
            val heightDiff = (videoResY - height * videoResY / pxH)

            view.x = (coordinatesParams.x - (widthDiff / 2)) / videoResX * pxW
            view.y = (coordinatesParams.y - (heightDiff / 2)) / videoResY * pxH

            if (applyScale) {
                view.scaleX = coordinatesParams.scale
                view.scaleY = coordinatesParams.scale
            }

            if (applyRotation) {
                view.rotation = coordinatesParams.rotation
            }
        }
    }

    /**
     * The tag stays on the view after removeView, so the effect can still be read for the onDelete
     * callback.
     */
    private fun deleteEffect(view: View) {
        removeView(view)
        getEffect(view)?.let { onActionCallback?.onDelete(it) }
    }

    /**
     * The blur view gets a context themed by blurEffectViewStyle and handles its own touches
     * through BlurGestureCallback rather than a MultiTouchGestureDetector. It starts GONE until
     * setPosition shows it, and scale and rotation are never applied to it.
     */
    private fun createBlurEffect(effect: ObjectEffect.BlurEffect): BlurEffectView {

        val borderType = when (effect.type) {
            is ObjectEffect.BlurEffect.ShapeType.Circle -> {
                BlurEffectView.BorderType.Circle
            }
            is ObjectEffect.BlurEffect.ShapeType.Square -> {
                BlurEffectView.BorderType.Square
            }
        }

        return BlurEffectView(
            context = ContextThemeWrapper(
                context,
                context.getResIdFromAttr(R.attr.blurEffectViewStyle)
            ),
            borderType = borderType,
            layoutParams = createViewLayoutParams(effect)
        ).apply {
            id = View.generateViewId()
            setEffect(effect)
            setCoordinates(this, effect.coordinatesParams, applyScale = false, applyRotation = false)
            visibility = View.GONE

            setActionCallback(BlurGestureCallback(this))

            isSelected = effect.selected
        }
    }

    /**
     * The loader is given the target size in video units, not in board pixels. With no imageLoader
     * set, the view stays empty. The view starts GONE by default, so views created by setEffects
     * stay hidden until setPosition runs.
     */
    private fun createStickerEffectView(
        effect: ObjectEffect.StickerEffect,
        enabled: Boolean = false
    ): ImageView {
        return ImageView(context).apply {
            id = View.generateViewId()
            setEffect(effect)
            layoutParams = createViewLayoutParams(effect)

            imageLoader?.loadSticker(
                this,
                effect.uri,
                effect.isHiRes,
                effect.coordinatesParams.width.roundToInt(),
                effect.coordinatesParams.height.roundToInt()
            )
            setCoordinates(this, effect.coordinatesParams)
            addGestureListener(this)
            visibility = if (enabled) View.VISIBLE else View.GONE
        }
    }

    /**
     * Uses the effect's bitmap directly instead of going through the image loader.
     */
    private fun createInteractionEffectView(
        effect: ObjectEffect.InteractionEffect,
        enabled: Boolean = false
    ): ImageView {
        return ImageView(context).apply {
            id = View.generateViewId()
            setEffect(effect)
            layoutParams = createViewLayoutParams(effect)
            setImageBitmap(effect.bitmap)
            setCoordinates(this, effect.coordinatesParams)
            addGestureListener(this)
            visibility = if (enabled) View.VISIBLE else View.GONE
        }
    }

    /**
     * Text is shown as the effect's pre-rendered bitmap.
     */
    private fun createTextEffectView(
        effect: ObjectEffect.TextEffect,
        enabled: Boolean = false
    ): ImageView =
        ImageView(context).apply {
            id = View.generateViewId()
            setEffect(effect)
            layoutParams = createViewLayoutParams(effect)
            setImageBitmap(effect.bitmap)
            setCoordinates(this, effect.coordinatesParams)
            addGestureListener(this)
            visibility = if (enabled) View.VISIBLE else View.GONE
        }

    /**
     * Size in board pixels = size in video units × viewport / video. Example: width 200, video
     * 1080, viewport 540 gives 100 px. Scale is not included; it is applied through scaleX and
     * scaleY. Throws when screenViewport or the callback is null.
     */
    private fun createViewLayoutParams(effect: ObjectEffect): ViewGroup.LayoutParams {
        val screenViewport = requireNotNull(screenViewport)
        val videoSize = requireActionCallback.videoSize

        return LayoutParams(
            (effect.coordinatesParams.width / videoSize.width * screenViewport.width).roundToInt(),
            (effect.coordinatesParams.height / videoSize.height * screenViewport.height).roundToInt()
        )
    }

    private fun setBlurEffect(effect: ObjectEffect.BlurEffect) {
        // Matching relies on ObjectEffect equality against the tagged value.
        val view = children.find {
            getEffect(it) == effect
        } as? BlurEffectView
        // An existing blur view only gets its selection and tag refreshed; its position is not
        // touched here.
        if (view != null) {
            view.isSelected = effect.selected
            view.setEffect(effect)
        } else {
            addView(createBlurEffect(effect))
        }
    }

    private fun setInteractionEffect(effect: ObjectEffect.InteractionEffect) {
        val view = children.find {
            getEffect(it) == effect
        } as? ImageView
        // Existing interaction views are kept as they are; only missing ones are created.
        if (view == null) {
            addView(createInteractionEffectView(effect))
        }
    }

    private fun setTextEffect(effect: ObjectEffect.TextEffect) {
        val view = children.find {
            getEffect(it) == effect
        } as? ImageView
        // Empty text deletes the view and reports onDelete; if no view exists yet, nothing is
        // created for it.
        if (effect.appearanceParams.text.isEmpty()) {
            view?.let { deleteEffect(it) }
        } else if (view != null) {
            view.setImageBitmap(effect.bitmap)
            view.setEffect(effect)
            view.layoutParams = createViewLayoutParams(effect)
            setCoordinates(view, effect.coordinatesParams)
        } else {
            addView(createTextEffectView(effect))
        }
    }

    private fun setStickerEffect(effect: ObjectEffect.StickerEffect) {
        val view = children.find {
            getEffect(it) == effect
        } as? ImageView

        // The previously tagged effect is compared before setEffect replaces it, so the sticker is
        // reloaded only when its hi-res state changes.
        if (view != null) {

            if (!(getEffect(view) as ObjectEffect.StickerEffect).sameHiRes(effect)) {
                imageLoader?.loadSticker(
                    view,
                    effect.uri,
                    effect.isHiRes,
                    effect.coordinatesParams.width.roundToInt(),
                    effect.coordinatesParams.height.roundToInt()
                )
            }
            view.setEffect(effect)
        } else {
            addView(createStickerEffectView(effect))
        }
    }

    private fun getEffect(v: View): ObjectEffect? = v.getTag(R.id.tag_object_effect) as? ObjectEffect

    private fun View.setEffect(value: ObjectEffect?) {
        setTag(R.id.tag_object_effect, value)
    }

    /**
     * Runs after the viewport changes. Existing image views get a new size and full coordinates,
     * blur views get a new size and position only, and effects without a view get one created.
     */
    private fun updateEffectsView() {
        objectEffects.forEach { effect ->

            val existingCommonView = children.find {
                getEffect(it) == effect
            }

            if (existingCommonView != null) {
                when (existingCommonView) {
                    is ImageView -> {
                        existingCommonView.layoutParams = createViewLayoutParams(effect)
                        setCoordinates(existingCommonView, effect.coordinatesParams)
                    }
                    is BlurEffectView -> {
                        existingCommonView.changeSize(createViewLayoutParams(effect))
                        setCoordinates(
                            existingCommonView,
                            effect.coordinatesParams,
                            applyScale = false,
                            applyRotation = false
                        )
                    }
                }
            } else {
                val createdView: View = when (effect) {
                    is ObjectEffect.TextEffect -> createTextEffectView(effect)
                    is ObjectEffect.StickerEffect -> createStickerEffectView(effect)
                    is ObjectEffect.InteractionEffect -> createInteractionEffectView(effect)
                    is ObjectEffect.BlurEffect -> createBlurEffect(effect)
                }
                addView(createdView)
            }
        }
    }

    /**
     * Called from onTouchEvent on ACTION_DOWN. It reports onClick(null) when the press point lies
     * inside no child's hit rect, so the callback learns the empty board was tapped.
     */
    private fun onPointerUp(event: MotionEvent) {
        val x = event.x.toInt()
        val y = event.y.toInt()

        val rect = Rect()
        val touchedViews = children.filter {
            it.getHitRect(rect)
            rect.contains(x, y)
        }

        if (!touchedViews.any()) {
            onActionCallback?.onClick(null)
        }
    }

    /**
     * With gestures disabled, the board intercepts every event, so no child listener ever runs and
     * the board's onTouchEvent receives the events instead.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isGesturesEnabled) {
            super.onInterceptTouchEvent(ev)
        } else {
            true
        }
    }

    /**
     * Reached for presses that no child consumed, or for every press while gestures are disabled.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> onPointerUp(event)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Clips drawing to the viewport rectangle, so effects dragged past the video edges are cut
     * off. Without a viewport, the clip bounds are left unchanged.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        screenViewport?.let {
            clipRect.set(
                it.x,
                it.y,
                it.x + it.width,
                it.y + it.height
            )
        } ?: return

        clipBounds = clipRect
    }

    /**
     * Before the first layout, or while a layout is pending, the work is deferred to a one-shot
     * layout listener, so the sizes and viewport are settled first. Each call made before that
     * layout registers its own listener. Either path copies the set, removes stale views, adds or
     * updates one view per effect and then orders them by depth.
     */
    fun setEffects(effects: Set<ObjectEffect>) {
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed on its first call, so the deferred update runs exactly once.
                    v.removeOnLayoutChangeListener(this)
                    objectEffects = effects.toSet()

                    if (screenViewport != null) {
                        removeOldEffects(this@BoardView.children, effects)

                        effects.forEach { effect ->
                            when (effect) {
                                is ObjectEffect.BlurEffect -> setBlurEffect(effect)
                                is ObjectEffect.InteractionEffect -> setInteractionEffect(effect)
                                is ObjectEffect.TextEffect -> setTextEffect(effect)
                                is ObjectEffect.StickerEffect -> setStickerEffect(effect)
                            }
                        }
                        // Assigns z in ascending creationTimestampMs, so newer effects draw above
                        // older ones. Example: timestamps 100, 50, 200 get z 1, 0, 2. Children
                        // without an effect, such as the delete icon, keep their z.
                        var z = 0f
                        children.sortedBy { getEffect(it)?.creationTimestampMs }
                            .forEach { v ->
                                if (getEffect(v) != null) {
                                    v.z = z++
                                }
                            }
                    }
                }
            })
        } else {
            objectEffects = effects.toSet()
            if (screenViewport != null) {
                removeOldEffects(this@BoardView.children, effects)
                effects.forEach { effect ->
                    when (effect) {
                        is ObjectEffect.TextEffect -> setTextEffect(effect)
                        is ObjectEffect.StickerEffect -> setStickerEffect(effect)
                        is ObjectEffect.InteractionEffect -> setInteractionEffect(effect)
                        is ObjectEffect.BlurEffect -> setBlurEffect(effect)
                    }
                }
                var z = 0f
                children.sortedBy { getEffect(it)?.creationTimestampMs }
                    .forEach { v ->
                        if (getEffect(v) != null) {
                            v.z = z++
                        }
                    }
            }
        }
    }

    /**
     * Must be set before sticker views are created, or those views load no image.
     */
    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    /**
     * Shows each effect view only while timeMs lies in the inclusive range from start to start
     * plus duration. Example: start 1000 and duration 500 are visible from 1000 to 1500. The
     * delete icon is skipped.
     */
    fun setPosition(timeMs: Long) {
        children
            .filter { it.id != binding.editorBoardDeleteImage.id }
            .mapNotNull { view -> getEffect(view)?.let { view to it } }
            .forEach { (view, effect) ->
                val startOnTimelineMs = effect.startOnTimelineMs
                val endOnTimelineMs = startOnTimelineMs + effect.effectDurationMs

                view.visibility =
                    if ((startOnTimelineMs <= timeMs) and (timeMs <= endOnTimelineMs)) {
                        VISIBLE
                    } else GONE
            }
    }

    /**
     * Read by every child touch listener and by onInterceptTouchEvent on each event.
     */
    var isGesturesEnabled: Boolean = true

    /**
     * One instance per effect view. The two progress flags block deletion while a pinch or
     * rotation is under way.
     */
    private inner class GestureCallback(
        private val view: View
    ) : MultiTouchGestureDetector.ActionCallback {

        private var isScaleGestureInProgress = false
        private var isRotateGestureInProgress = false
        private var isDeleteAction = false

        private fun isDeleteActionAllowed(): Boolean {
            return !isScaleGestureInProgress && !isRotateGestureInProgress
        }

        override fun onClick() {
            getEffect(view)?.let { onActionCallback?.onClick(it) }
        }

        /**
         * Touch deltas arrive in the view's own rotated and scaled space; mapping them through the
         * view's matrix turns them into parent-space offsets for x and y.
         */
        override fun onMove(dx: Float, dy: Float, newX: Float, newY: Float) {
            // move the view
            val xy = floatArrayOf(dx, dy)
            view.run {
                matrix.mapVectors(xy)
                x += xy[0]
                y += xy[1]

                // check whether the pointer is over the delete button
                val isDeleteBtnVisible = deleteButtonVisible && deleteBtnRect
                    .contains(
                        newX.roundToInt(),
                        newY.roundToInt()
                    ) && isDeleteActionAllowed()

                // scale down while over the delete button
                scaleX = if (isDeleteBtnVisible) SCALE_FACTOR_DELETE else scaleX
                // Reads scaleX, which was already updated on the previous line, so both axes stay
                // equal.
                scaleY = if (isDeleteBtnVisible) SCALE_FACTOR_DELETE else scaleX

                // delete icon color
                isDeleteAction = isDeleteBtnVisible
                // Tints the icon with the active color while a release would delete the view.
                binding.editorBoardDeleteImage.setColorFilter(
                    deleteBtnColors[isDeleteAction.intValue()],
                    PorterDuff.Mode.MULTIPLY
                )
            }

            // Reports the unscaled layout size together with scaleX, so the receiver gets the base
            // size and the scale separately.
            screenViewport?.let { se ->
                getEffect(view)?.let { effect ->
                    onActionCallback?.onMove(effect, calculateNewCoordinatesParams(se, view.width, view.height, view.x, view.y, view.scaleX, view.rotation))
                }
            }
        }

        /**
         * Makes the board active, claims the touch lock, shows the icon unless a pinch or rotation
         * is running, and clears any stale delete flag. The icon is then raised above the dragged
         * view so it stays on top.
         */
        override fun onStart() {
            this@BoardView.animateChangeBackgroundColor(true)
            currentViewInTouch = view
            getEffect(view)?.let { effect -> onActionCallback?.onStartAction(effect) }
            animateDeleteButton(isDeleteActionAllowed())
            isDeleteAction = false
            view.bringToFront()
            binding.editorBoardDeleteImage.bringToFront()
        }

        /**
         * Clears the touch lock so other children accept touches again. A release over the icon
         * deletes the view; otherwise the final coordinates are reported.
         */
        override fun onEnd() {
            this@BoardView.animateChangeBackgroundColor(false)
            currentViewInTouch = null
            animateDeleteButton(false)
            if (isDeleteAction) {
                deleteEffect(view)
            } else {
                screenViewport?.let { se ->
                    getEffect(view)?.let { effect ->
                        onActionCallback?.onEndAction(effect, calculateNewCoordinatesParams(se, view.width, view.height, view.x, view.y, view.scaleX, view.rotation))
                    }
                }
            }
        }

        /**
         * Clamps the accumulated scale. Example: text at 3.8 pinched by 1.1 gives 4.18, which is
         * clamped to 4.0. Views without an effect get the non-text bounds.
         */
        override fun onScale(scaleFactor: Float) {
            // min/max scale bounds depend on the effect type
            val (minScale, maxScale) = getEffect(view).run {
                if (this is ObjectEffect.TextEffect) {
                    Pair(0.05f, 4.0f)
                } else {
                    Pair(0.2f, 10.0f)
                }
            }
            val scale = max(minScale, min(view.scaleX * scaleFactor, maxScale))
            view.scaleX = scale
            view.scaleY = scale
        }

        override fun onRotate(deltaAngle: Float) {
            // Rotation accumulates in degrees, the unit of View.rotation.
            view.rotation += deltaAngle
        }

        override fun onScaleEnd() {
            // Each start or end of a pinch or rotation re-evaluates whether the delete icon should
            // show, so starting a pinch hides it.
            isScaleGestureInProgress = false
            animateDeleteButton(isDeleteActionAllowed())
        }

        override fun onScaleStart() {
            isScaleGestureInProgress = true
            animateDeleteButton(isDeleteActionAllowed())
        }

        override fun onRotateEnd() {
            isRotateGestureInProgress = false
            animateDeleteButton(isDeleteActionAllowed())
        }

        override fun onRotateStart() {
            isRotateGestureInProgress = true
            animateDeleteButton(isDeleteActionAllowed())
        }
    }

    /**
     * Bridges BlurEffectView's own gesture events to OnActionCallback. It never takes the touch
     * lock and never shows the delete icon, so blur regions cannot be dropped onto it.
     */
    private inner class BlurGestureCallback(
        private val view: BlurEffectView
    ) : BlurEffectView.ActionCallback {

        override fun onStart() {
            this@BoardView.animateChangeBackgroundColor(true)
            getEffect(view)?.let { effect -> onActionCallback?.onStartAction(effect) }
        }

        override fun onChange() {
            screenViewport?.let { se ->
                getEffect(view)
                    ?.let { effect -> onActionCallback?.onMove(effect, calculateNewCoordinatesParams(se)) }
            }
        }

        override fun onEnd() {
            this@BoardView.animateChangeBackgroundColor(false)
            screenViewport?.let { se ->
                getEffect(view)?.let { effect ->
                    onActionCallback?.onEndAction(
                        effect,
                        calculateNewCoordinatesParams(se)
                    )
                }
            }
        }

        override fun onClick() {
            getEffect(view)?.let { effect -> onActionCallback?.onClick(effect) }
        }

        /**
         * Uses the blur view's contentWidth and contentHeight rather than its layout size.
         */
        private fun calculateNewCoordinatesParams(screenViewport: GlViewport): ObjectEffectCoordinatesParams {
            return this@BoardView.calculateNewCoordinatesParams(
                screenViewport,
                view.contentWidth,
                view.contentHeight,
                view.x,
                view.y,
                view.scaleX,
                view.rotation
            )
        }
    }

    /**
     * Throws IllegalStateException when no callback is set; coordinate conversion and layout-param
     * creation depend on it.
     */
    private val requireActionCallback: OnActionCallback
        get() = onActionCallback ?: throw IllegalStateException("Callback must not be null")
}
