/*
 * Hosts the editor's overlay controls above the video surface and runs a small state machine of
 * panels: normal controls, color (LUT) effects, visual/time/mask effects on a timeline, text
 * editor, board, and three auto-cut music panels. Buttons and touches call setState, which first
 * runs the collapse animation for the state being left and then invalidateViewState, which runs
 * the expand animation for the new state. These animations scale and shift the surface and board
 * views and fade the action and option view sets. User intents go outward through the Callback
 * interface, while the host pushes data in through the set* methods, such as effects, thumbs,
 * durations, volumes and music lists. A single lastTimeClicked timestamp, shared by every guarded
 * button and by onInterceptTouchEvent, throttles input, and isEffectApplying blocks done, cancel
 * and effect-list scrolling while an effect is being applied.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.net.toUri
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.CheckableArEffectsAdapter
import com.fenriro.sdk.core.ui.ClickInterval
import com.fenriro.sdk.core.ui.ClickIntervalProvider
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.animateAlpha
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.shiftToBottomAnimator
import com.fenriro.sdk.core.ui.ext.shiftToTopAnimator
import com.fenriro.sdk.core.ui.ext.translateYAnimator
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ui.ActionableEffectsAdapter
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.autocut.AutoCutMusicAdapter
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import java.util.Stack

class EditorOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Read straight from the board view, so it reflects whatever setScreenViewport last stored
     * there.
     */
    val screenViewport: GlViewport?
        get() = binding.editorBoardView.screenViewport

    internal val boardCallback: BoardView.OnActionCallback?
        get() = binding.editorBoardView.onActionCallback

    /**
     * Returned live from the timeline view, so it is the same stack that setEffectsHistory
     * installs.
     */
    val videoEffectsHistory: Stack<ArrayList<TimeLineEntryPosition>>
        get() = binding.editorTimeLineView.getEffectsHistory()

    /**
     * Reused hit rectangle for onTouchEvent, so each touch in color state avoids allocating a new
     * Rect.
     */
    private val utilRect = Rect()
    /**
     * Views faded together by showActions. The set starts with the actions panel and back button,
     * and applyAutoCutMusicState, applyEffectsState and invalidateTrimButton add or remove members
     * at runtime, so a view its owner has hidden stays out of the fade-in.
     * LazyThreadSafetyMode.NONE skips synchronization, which holds only while every access stays
     * on one thread, as view code on the main thread does.
     */
    internal val actionViews: MutableSet<View> by lazy(
        LazyThreadSafetyMode.NONE
    ) {
        binding.let {
            mutableSetOf(
                    it.editorActionsView,
                    it.editorBackView,
            )
        }
    }

    /**
     * Views faded by animateControls and toggled by showEditorOptions. It starts with the same two
     * views as actionViews but is a separate set, and only invalidateTrimButton adds to it.
     */
    private val editorOptionViews: MutableSet<View> by lazy(
        LazyThreadSafetyMode.NONE
    ) {
        binding.run {
            mutableSetOf(
                editorBackView,
                editorActionsView
            )
        }
    }

    /**
     * Buttons whose clickability enableClicksOnNavigationButtons switches off while panel
     * animations run. Most come from the nested actions view binding; the back and trim buttons
     * are reached through the outer binding property.
     */
    private val navigationButtonViews: List<View> by lazy(
        LazyThreadSafetyMode.NONE
    ) {
        binding.editorActionsView.binding.run {
            listOf(
                editorVisualEffectsBtn,
                editorMaskEffectsBtn,
                editorTimeEffectsBtn,
                editorLutsEffectsBtn,
                editorMusicBtn,
                editorNextButton,
                editorStickersBtn,
                editorTextBtn,
                editorCaptionsBtn,
                binding.editorBackView,
                binding.editorTrimBtn,
                editorBlurEffectsBtn,
                editorAutoCutBtn
            )
        }
    }

    /**
     * Kept so openAutoCutAdjustSound can load the track cover; it stays null until setImageLoader
     * is called, and the cover is not loaded before then.
     */
    private var imageLoader: ImageLoader? = null

    /**
     * Minimum gap between guarded actions, compared against lastTimeClicked in
     * isLastTimeClickGreaterInterval.
     */
    private var actionClickInterval: ClickInterval = ClickIntervalProvider.obtainInterval()
    /**
     * Receives true and false around each panel animation. The default lambda records the value in
     * animationInProgress; a replacement lambda takes over that role, and animationInProgress then
     * changes only if the new lambda changes it.
     */
    var animationInProgressCallback: (Boolean) -> Unit =
        { animation -> animationInProgress = animation }
        set(animationCallback) {
            field = animationCallback
        }
    /**
     * Read through isAnimationInProgress; onTouchEvent ignores outside taps in color state while
     * it is true.
     */
    private var animationInProgress = false

    /**
     * Horizontal LUT list. Its checked item drives scrollColorEffectsToChecked, and selections go
     * to Callback.onColorEffectChecked.
     */
    @JvmField
    internal val colorEffectsAdapter = CheckableArEffectsAdapter(R.layout.item_editor_lut)

    @JvmField
    internal val visualEffectsAdapter = ActionableEffectsAdapter()
    /**
     * The first lambda forwards a track tap to the host; the second opens the adjust-sound panel
     * for that track. callback is read at click time, so a callback set after construction is
     * still used.
     */
    private val autoCutMusicAdapter =
        AutoCutMusicAdapter({ autoCutTrackWithState ->
            callback?.onAutoCutTrackClicked(
                autoCutTrackWithState
            )
        }, { autoCutTrackWithState ->
            openAutoCutAdjustSound(
                autoCutTrackWithState
            )
        })

    /**
     * Inflates the layout with this view as parent. The lazy sets above touch binding only on
     * first use, which happens after this line during init.
     */
    val binding = ViewEditorOverlayBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The single receiver of user intents. Every call site uses ?., so events are dropped while it
     * is null.
     */
    var callback: Callback? = null

    /**
     * Current panel state, one of the companion constants; only setState changes it.
     */
    @ViewState
    var viewState: Int = NORMAL
        private set

    /**
     * Drawable ids are read once in init from styled attributes, falling back to a shared default
     * icon.
     */
    private val iconBack: Int
    private val iconClose: Int
    private val iconTrim: Int

    /**
     * Running fade from animateControls. It is cancelled before a new one starts, so two fades
     * never compete for the option views' alpha.
     */
    private var controlsAnimatorSet: AnimatorSet? = null

    /**
     * elapsedRealtime of the last accepted guarded click; it starts at 0, so the first tap passes.
     */
    private var lastTimeClicked: Long = 0

    /**
     * While true, done and cancel are ignored and the effects list cannot scroll horizontally.
     */
    private var isEffectApplying = false

    /**
     * Off and on music icon ids, in that order.
     */
    private var musicResourcesArray: IntArray? = null

    /**
     * Drives trim button visibility; it starts as NORMAL, so trim stays hidden until
     * setCloseButtonState(DRAFTS).
     */
    private var closeButtonState = EditorCloseButtonState.NORMAL


    init {
        // Every attribute read, including the getDrawable calls below, must finish before the
        // recycle call further down.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditorOverlayView)
        val resDefault = com.fenriro.sdk.core.ui.R.drawable.ic_default
        iconBack = typedArray.getResourceId(R.styleable.EditorOverlayView_editor_icon_back, resDefault)
        iconClose = typedArray.getResourceId(R.styleable.EditorOverlayView_editor_icon_close, resDefault)
        iconTrim = typedArray.getResourceId(R.styleable.EditorOverlayView_editor_icon_trim, resDefault)


        // A resource id of 0 means the attribute was not set, and the gradient then keeps its
        // layout visibility.
        var resId = typedArray.getResourceId(R.styleable.EditorOverlayView_editor_gradient_top, 0)
        if (resId != 0) {
            binding.editorTopFadeGradient.run {
                setImageResource(resId)
                isVisible = true
            }
        }
        resId = typedArray.getResourceId(R.styleable.EditorOverlayView_editor_gradient_bottom, 0)
        if (resId != 0) {
            binding.editorBottomFadeGradient.run {
                setImageResource(resId)
                isVisible = true
            }
        }

        //effects
        binding.editorVisualAndTimeEffectsParentView.background = typedArray.getDrawable(
            R.styleable.EditorOverlayView_editor_effects_parent_view_background
        )
        // Both effect panels take the same background attribute; when the attribute is absent,
        // getDrawable returns null, which clears the background.
        binding.editorColorEffectsParentView.background = typedArray.getDrawable(
            R.styleable.EditorOverlayView_editor_effects_parent_view_background
        )

        // The LUT intensity controls start hidden.
        binding.lutIntensityContainer.isGone = true

        // Music
        val musicOff =
            typedArray.getResourceId(R.styleable.EditorOverlayView_icon_music_off, resDefault)
        val musicOn = typedArray.getResourceId(R.styleable.EditorOverlayView_icon_music_on, resDefault)
        musicResourcesArray = intArrayOf(musicOff, musicOn)

        // The top music button starts with the on icon.
        binding.editorOverlayMusicTopBtn.setImageResource(musicOn)

        // Returns the array to the pool; typedArray must not be used after this.
        typedArray.recycle()

        // The panels are wired before invalidateViewState, which in NORMAL fades in the action and
        // option views.
        initEffectsPlaybackView()
        initTopActionViews()
        initColorEffectsView()
        initActionViews()
        initAutoCutMusicView()
        initVisualAndTimeEffectsViews()

        // viewState is NORMAL here, so this only runs onNormalState and no collapse animation is
        // involved.
        invalidateViewState()

        // Installs a decorating listener without an outer listener
        setOnClickListener(null)

        // Reports intensity as a fraction of max: with max 100, progress 40 sends 0.4 to
        // onLutIntensityChanged while the label shows the raw 40. It fires for programmatic
        // changes as well as user changes, because fromUser is not checked.
        binding.lutIntensitySeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                callback?.onLutIntensityChanged(progress.toFloat() / binding.lutIntensitySeekBar.max)
                binding.lutIntensityValue.text = progress.toString()
            }
        })
    }

    fun isAnimationInProgress(): Boolean {
        return animationInProgress
    }

    fun isEffectApplying(): Boolean {
        return isEffectApplying
    }

    /**
     * Enables the LUT slider and jumps it to max, which the listener reports as full intensity,
     * max / max = 1.0, when the value changes.
     */
    internal fun enableLutProgress() {
        binding.lutIntensityValue.isEnabled = true
        binding.lutIntensitySeekBar.isEnabled = true

        binding.lutIntensitySeekBar.progress = binding.lutIntensitySeekBar.max
    }

    /**
     * Sets max before disabling, so the listener reports 1.0 and the label shows max even though
     * the slider is then locked.
     */
    internal fun disableLutProgress() {
        binding.lutIntensitySeekBar.progress = binding.lutIntensitySeekBar.max
        binding.lutIntensityValue.isEnabled = false
        binding.lutIntensitySeekBar.isEnabled = false
    }

    // Swallows touches until the click interval since the last action has passed
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true intercepts the whole stream, so child buttons never see the touch and it
        // goes to this view's onTouchEvent instead.
        return if (isLastTimeClickGreaterInterval()) super.onInterceptTouchEvent(ev) else true
    }

    /**
     * In color state, a tap outside the color panel acts like Done unless an animation is running.
     * The panel's hit rect is in its parent's coordinates and is compared with this view's touch
     * coordinates.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isColorState) {
            if (!isAnimationInProgress()) {
                binding.editorColorEffectsParentView.getHitRect(utilRect)
                if (!utilRect.contains(event.x.toInt(), event.y.toInt())) {
                    doneEffectEditing()
                    return true // Consume the touch event
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Wraps any listener, null included, in a DecoratorClickListener, so this view always has a
     * click listener installed and is clickable.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(DecoratorClickListener().also {
            it.outerClickListener = listener
        })
    }

    /**
     * A non-null title shows it on the top music button and reveals the delete button, adding it
     * to actionViews so showActions fades it with the rest. A null title restores the default
     * label, hides the delete button and removes it from the set, so later fades leave it hidden.
     */
    fun applyAutoCutMusicState(title: String?) {
        with(binding) {
            if (title != null) {
                editorOverlayMusicTopBtn.apply {
                    setDescription(title)
                }
                actionViews += cameraOverlayMusicDeleteBtn
            } else {
                editorOverlayMusicTopBtn.apply {
                    setDescription(context.getString(R.string.editor_add_sound))
                }
                actionViews -= cameraOverlayMusicDeleteBtn
            }
            cameraOverlayMusicDeleteBtn.isVisible = title != null
        }
    }

    /**
     * Writes preformatted strings from the view model into the adjust-sound labels.
     */
    fun setAdjustTrackDurations(adjustTrackDurations: EditorViewModel.AdjustTrackDurations) {
        with(binding) {
            timeStart.text = adjustTrackDurations.timeStart
            trackDuration.text = adjustTrackDurations.trackDuration
        }
    }

    /**
     * Gives the cut view both durations, places its start at the saved position, then requests a
     * layout so the new durations are measured.
     */
    fun setAdjustTrackData(adjustTrackData: EditorViewModel.AdjustTrackData) {
        with(binding) {
            autoCutTrackCutView.setDurations(
                adjustTrackData.audioDurationMs,
                adjustTrackData.videoDurationMs
            )
            autoCutTrackCutView.scrollToStart(adjustTrackData.startPosition)
            autoCutTrackCutView.requestLayout()
        }
    }

    fun setDuration(durationMs: Int) {
        binding.editorTimeLineView.setDuration(durationMs)
    }

    /**
     * The board always tracks playback; the timeline moves only in the visual, time and mask
     * states, where it is shown.
     */
    fun setProgressPosition(positionMs: Int) {
        binding.editorBoardView.setPosition(positionMs.toLong())
        if (isVisualOrTimeEffectsState) {
            binding.editorTimeLineView.setProgressPosition(positionMs)
        }
    }

    fun setTrackPlaybackPosition(positionMs: Long) {
        binding.autoCutTrackCutView.setPlaybackPosition(positionMs)
    }

    /**
     * start, update and stop are ignored outside the three timeline states, so effect events that
     * arrive while another panel is open leave the timeline untouched.
     */
    fun startEffect(effectId: Int) {
        if (!isVisualOrTimeEffectsState) {
            return
        }
        binding.editorTimeLineView.startEffect(effectId)
    }

    fun updateEffect(effectId: Int) {
        if (!isVisualOrTimeEffectsState) {
            return
        }
        binding.editorTimeLineView.updateEffect(effectId)
    }

    fun stopEffect() {
        if (!isVisualOrTimeEffectsState) {
            return
        }
        binding.editorTimeLineView.stopEffect()
    }

    fun changePlayState(isPlay: Boolean) {
        binding.editorEffectsPlaybackView.play(isPlay)
    }

    /**
     * Switches the music panel's apply, volume and search buttons together.
     */
    fun changeRecommendedSoundControlsEnabling(isEnabled: Boolean) {
        with(binding) {
            editorAutoCutMusicApplyBtn.isEnabled = isEnabled
            editorMusicVolumeBtn.isEnabled = isEnabled
            recommendedSoundSearchBtn.isEnabled = isEnabled
        }
    }

    fun setThumbsMeta(thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.editorTimeLineView.setThumbsMeta(thumbsMeta)
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        binding.editorTimeLineView.setThumbs(thumbs)
    }

    /**
     * The scroll happens in submitList's commit callback, after the diff is applied. It runs only
     * when asked and when the list is non-empty, so position 0 exists.
     */
    fun setEffects(effectsData: EffectsData) {
        visualEffectsAdapter.submitList(effectsData.effects) {
            if (effectsData.scrollToFirst && effectsData.effects.isNotEmpty()) {
                binding.editorVisualAndTimeEffectsRv.scrollToPosition(0)
            }
        }
    }

    fun setEffectsHistory(effectsHistory: Stack<ArrayList<TimeLineEntryPosition>>) {
        binding.editorTimeLineView.setEffectsHistory(effectsHistory)
    }

    fun setObjectEffects(objectEffects: Set<ObjectEffect>) {
        binding.editorBoardView.setEffects(objectEffects)
    }

    /**
     * Hands one loader to the board view and all three adapters, and keeps it for the adjust-sound
     * cover.
     */
    fun setImageLoader(imageLoader: ImageLoader) {
        binding.editorBoardView.setImageLoader(imageLoader)
        colorEffectsAdapter.setImageLoader(imageLoader)
        visualEffectsAdapter.imageLoader = imageLoader
        autoCutMusicAdapter.imageLoader = imageLoader
        this.imageLoader = imageLoader
    }

    fun setScreenViewport(value: GlViewport?) {
        binding.editorBoardView.screenViewport = value
    }

    internal fun setBoardCallback(value: BoardView.OnActionCallback?) {
        binding.editorBoardView.onActionCallback = value
    }

    /**
     * Exposes the surface view's holder; this overlay itself only scales and moves that surface
     * during panel animations.
     */
    val surfaceHolder: SurfaceHolder get() = binding.editorSurfaceView.holder

    /**
     * Only the three timeline states remove overlays; in any other state the call does nothing.
     * The undo button calls this right after Callback.onUndo.
     */
    fun removeLastOverlay() {
        when (viewState) {
            SHOW_VISUAL_EFFECTS,
            SHOW_TIME_EFFECTS,
            SHOW_MASK_EFFECTS -> binding.editorTimeLineView.removeLastOverlay()
        }
    }

    /**
     * itemAnimator is cleared so checked-state changes rebind without item animations. Only
     * selection is forwarded; the download callbacks are left empty.
     */
    private fun initColorEffectsView() {
        binding.editorColorEffectsRv.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = colorEffectsAdapter
            itemAnimator = null
            colorEffectsAdapter.setActionCallback(object :
                CheckableArEffectsAdapter.ActionCallback {
                override fun onEffectSelected(effect: CheckableArEffect) {
                    callback?.onColorEffectChecked(effect)
                }

                override fun onStartDownloading(effect: CheckableArEffect, position: Int) {}

                override fun onCancelDownloading(effect: CheckableArEffect) {}
            })
        }
    }

    /**
     * Cancel asks the host to confirm rather than leaving the state, while done finishes the edit
     * here.
     */
    private fun initEffectsPlaybackView() {
        binding.editorEffectsPlaybackView.callback = (object :
            PlaybackControllerView.Callback {
            override fun cancel() {
                cancelEffectEditing()
            }

            override fun done() {
                doneEffectEditing()
            }

            override fun switchPlayback() {
                callback?.onTogglePlay()
            }
        })
    }

    /**
     * Done counts only in a state that maps to an effect id. For example, in SHOW_TIME_EFFECTS it
     * sends onDone(2002) and returns to NORMAL, while in NORMAL or the volume panel it returns
     * without any callback. The whole method is skipped while an effect is applying.
     */
    private fun doneEffectEditing() {
        if (isEffectApplying) {
            return
        }

        val effectTypeId = findEffectTypeIdByViewState() ?: return

        callback?.onDone(effectTypeId)
        setState(NORMAL)
    }

    /**
     * viewState is not changed by this method; only the host is told.
     */
    private fun cancelEffectEditing() {
        if (isEffectApplying) {
            return
        }

        callback?.onConfirmCancelVisualOrTimeEffects()
    }

    /**
     * Each effect button switches state first, which starts the panel animations, then tells the
     * host with the same id findEffectTypeIdByViewState returns for that state. onOpenEffects and
     * a later onDone or onCancel therefore carry matching ids. All these buttons share one
     * throttle through handleOneActionPerInterval.
     */
    private fun initActionViews() {
        binding.editorActionsView.binding.let { binding ->
            binding.editorVisualEffectsBtn.handleOneActionPerInterval {
                setState(SHOW_VISUAL_EFFECTS)
                callback?.onOpenEffects(2001)
            }

            binding.editorMaskEffectsBtn.handleOneActionPerInterval {
                setState(
                    SHOW_MASK_EFFECTS
                )
                callback?.onOpenEffects(1001)
            }

            binding.editorTimeEffectsBtn.handleOneActionPerInterval {
                setState(SHOW_TIME_EFFECTS)
                callback?.onOpenEffects(2002)
            }

            binding.editorLutsEffectsBtn.handleOneActionPerInterval {
                setState(SHOW_COLOR_EFFECTS)
                callback?.onOpenEffects(1000)
                // Brings the already checked LUT into view as the panel opens.
                scrollColorEffectsToChecked()
            }

            binding.editorMusicBtn.handleOneActionPerInterval {
                callback?.onEditMusic()
            }

            // Marked activated, which state-based drawables on the button can react to.
            binding.editorNextButton.run {
                isActivated = true
                handleOneActionPerInterval {
                    callback?.onNext()
                }
            }

            binding.editorStickersBtn.handleOneActionPerInterval {
                callback?.onOpenStickers()
            }

            // The config viewer is shown and hidden locally, without changing viewState or calling
            // the host; setConfig fills its text.
            binding.editorViewConfigBtn.setOneFirePerIntervalClickListener {
                this@EditorOverlayView.binding.viewEditorConfigViewer.editorConfigViewerParentView.isVisible = true
            }

            this@EditorOverlayView.binding.viewEditorConfigViewer.editorConfigViewerCloseView.setOneFirePerIntervalClickListener {
                this@EditorOverlayView.binding.viewEditorConfigViewer.editorConfigViewerParentView.isGone = true
            }

            // Text and interactions both enter SHOW_TEXT_EDITOR, which hides the board and fades
            // out the option views, before the host is notified.
            binding.editorTextBtn.handleOneActionPerInterval {
                onShowTextEditor()
                callback?.onOpenText()
            }

            binding.editorCaptionsBtn.handleOneActionPerInterval {
                callback?.onOpenCaptions()
            }

            binding.editorInteractionsBtn.handleOneActionPerInterval {
                onShowTextEditor()
                callback?.onOpenInteractions()
            }

            binding.editorBlurEffectsBtn.handleOneActionPerInterval {
                callback?.onOpenBlur()
            }

            binding.editorAutoCutBtn.handleOneActionPerInterval {
                callback?.onOpenAutoCut()
            }
        }
    }

    /**
     * Wires the auto-cut music list and its volume and adjust-sound sub-panels. Apply or close in
     * a sub-panel returns to SHOW_AUTO_CUT_MUSIC, while the music panel's own apply and close lead
     * to NORMAL.
     */
    private fun initAutoCutMusicView() {
        with(binding) {
            autoCutMusicList.adapter = autoCutMusicAdapter

            cameraOverlayMusicDeleteBtn.handleOneActionPerInterval {
                callback?.onDeleteAutoCutTrack()
            }

            // Opens the music panel with the same id findEffectTypeIdByViewState gives
            // SHOW_AUTO_CUT_MUSIC.
            editorOverlayMusicTopBtn.handleOneActionPerInterval {
                setState(SHOW_AUTO_CUT_MUSIC)
                callback?.onOpenEffects(2005)
            }

            // The volume state has no entry in findEffectTypeIdByViewState, so its id is sent only
            // here.
            editorMusicVolumeBtn.handleOneActionPerInterval {
                setState(SHOW_AUTO_CUT_MUSIC_VOLUME)
                callback?.onOpenEffects(2006)
            }

            // Saves first, then runs the normal done path, which sends onDone(2005) and returns to
            // NORMAL. If an effect is applying, the save still goes out but the state stays.
            editorAutoCutMusicApplyBtn.handleOneActionPerInterval {
                callback?.onSaveRecommendedSound()
                doneEffectEditing()
            }

            editorAutoCutMusicCloseBtn.handleOneActionPerInterval {
                discardRecommendedSound()
            }

            recommendedSoundSearchBtn.handleOneActionPerInterval {
                callback?.onRecommendedSoundSearch()
            }

            // Reacts only in the volume state, so values written by setRecommendedSoundsVolume in
            // other states neither reach the host nor change the label; that setter writes the
            // label itself.
            recordedVideoVolumeSeekBar.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (viewState == SHOW_AUTO_CUT_MUSIC_VOLUME) {
                        callback?.onOriginalVideoVolumeChanged(progress)
                        showVolumeText(recordedVideoVolumeValue, progress)
                    }
                }
            })

            // The label follows the slider even when the slider is disabled, but the host is told
            // only while it is enabled.
            externalVideoVolumeSeekBar.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (viewState == SHOW_AUTO_CUT_MUSIC_VOLUME) {
                        if (externalVideoVolumeSeekBar.isEnabled) {
                            callback?.onRecommendedSoundVolumeChanged(progress)
                        }
                        showVolumeText(externalVideoVolumeValue, progress)
                    }
                }
            })

            editorAutoCutVolumeCloseBtn.handleOneActionPerInterval {
                discardRecommendedSoundsVolume()
            }

            editorAutoCutVolumeApplyBtn.handleOneActionPerInterval {
                callback?.onRecommendedSoundsVolumeSave()
                setState(SHOW_AUTO_CUT_MUSIC)
            }

            // These two buttons use plain click listeners, so lastTimeClicked does not throttle
            // them, though onInterceptTouchEvent still gates their touches.
            editorAutoCutAdjustSoundCloseBtn.setOnClickListener {
                discardRecommendedSoundsAdjustTrack()
            }

            // Scrolling is stopped first, so the cut view's position is settled before the state
            // leaves SHOW_AUTO_CUT_ADJUST_SOUND and the save is reported.
            editorAutoCutAdjustSoundApplyBtn.setOnClickListener {
                autoCutTrackCutView.stopScrolling()
                setState(SHOW_AUTO_CUT_MUSIC)
                callback?.onAutoCutAdjustSoundSave()
            }

            // Passes the cut view's measured width to the host once the view has computed it.
            autoCutTrackCutView.setLayoutListener(object : TrackCutView.OnLayoutListener {
                override fun onViewCalculated(viewWidth: Int) {
                    callback?.onAdjustViewCalculated(viewWidth)
                }
            })

            // Both events are forwarded only in the adjust-sound state, so events arriving after
            // the state has changed are dropped.
            autoCutTrackCutView.setTimeChangeListener(object : TrackCutView.OnTimeChangeListener {
                override fun onTimeSelected(startTimeMs: Long, endTimeMs: Long) {
                    if (viewState == SHOW_AUTO_CUT_ADJUST_SOUND) {
                        callback?.changeAutoCutSoundPosition()
                    }
                }

                override fun onTimelineScrolled(currentPositionInMillis: Long) {
                    if (viewState == SHOW_AUTO_CUT_ADJUST_SOUND) {
                        callback?.onTimelineScrolled(currentPositionInMillis)
                    }
                }
            })
        }
    }

    /**
     * The trim icon comes from iconTrim, and its visibility from closeButtonState, which is still
     * NORMAL at init.
     */
    private fun initTopActionViews() {
        with(binding) {
            invalidateBackButton()
            editorBackView.setOneFirePerIntervalClickListener { callback?.onBack() }

            editorTrimBtn.setImageResource(iconTrim)
            invalidateTrimButton()
            editorTrimBtn.setOneFirePerIntervalClickListener {
                callback?.onTrimVideo()
            }
        }
    }

    /**
     * The anonymous layout manager reads isEffectApplying on every scroll check, so the list locks
     * and unlocks as the flag changes without needing a reset.
     */
    private fun initVisualAndTimeEffectsViews() {
        with(binding) {
            editorVisualAndTimeEffectsRv.run {
                itemAnimator = null
                layoutManager =
                    object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
                        override fun canScrollHorizontally() = !isEffectApplying()
                    }
                adapter = visualEffectsAdapter
            }

            editorTimeLineView.setActionCallback(object :
                TimeLineEditorView.ActionCallback {
                override fun onProgressChanged(position: Int) {
                    callback?.onTimeLinePositionChanged(position)
                }

                override fun onUserStartTrackingTimeline() {
                    callback?.onStartTrackingTimeline()
                }

                override fun onUserStopTrackingTimeline() {
                    callback?.onStopTrackingTimeline()
                }

                override fun getThumbAspect(): Float {
                    // Falls back to an aspect of 1.25 when no callback is set.
                    return callback?.getThumbAspect() ?: 1.25f
                }

                override fun onLoadThumbs(params: ThumbnailsView.ThumbParams) {
                    callback?.onLoadThumbs(params)
                }
            })

            // The host's undo runs first, then the last timeline overlay is removed if a timeline
            // state is active.
            editorEffectUndoBtn.setOnClickListener {
                callback?.onUndo()
                removeLastOverlay()
            }
        }
    }

    /**
     * Slides the color panel down. Navigation clicks stay off during the run and come back,
     * together with board gestures, at the end; the panel's visibility is not changed here.
     */
    private fun animateCollapseColorEffects() {
        binding.apply {
            arrayOf(editorColorEffectsParentView.shiftToBottomAnimator()).animate(
                250L,
                {
                    showActions(true)
                    enableClicksOnNavigationButtons(false)
                },
                {
                    allowBoardGestures(true)
                    enableClicksOnNavigationButtons(true)
                },
                0L,
                animationInProgressCallback
            )
        }
    }

    /**
     * Makes the panel visible before sliding it up and hides the actions. Board gestures stay off
     * until a collapse turns them back on.
     */
    private fun animateExpandColorEffects() {
        binding.apply {
            arrayOf(editorColorEffectsParentView.shiftToTopAnimator()).animate(
                250L,
                {
                    editorColorEffectsParentView.isVisible = true
                    showActions(false)
                    allowBoardGestures(false)
                    enableClicksOnNavigationButtons(false)
                },
                {
                    enableClicksOnNavigationButtons(true)
                },
                0L,
                animationInProgressCallback
            )
        }
    }

    /**
     * Scales surface and board back to 1 and gives translateYAnimator half the panel height
     * without the status bar, minus the extra margin. A panel of 600, status bar of 60 and margin
     * of 20 give (600 - 60) / 2 - 20 = 250, the negated expand value for the same sizes when the
     * surface starts untranslated.
     */
    private fun animateCollapseAutoCutMusic() {
        binding.apply {
            val viewExtraMargin =
                context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
            // The back button's top margin stands in as the status bar height, and is 0 if its
            // params carry no margins.
            val statusBarHeight = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            val timeLineHeightWithoutStatusBar =
                editorAutoCutMusicParentView.height - statusBarHeight
            val translationY: Float =
                timeLineHeightWithoutStatusBar / 2f - viewExtraMargin
            val topAutoCutMusicCollapseAnimatorSet = arrayOf(
                editorSurfaceView.scaleAnimator(1f),
                editorSurfaceView.translateYAnimator(translationY)
            ) +
                editorBoardView.scaleAnimator(1f) +
                editorBoardView.translateYAnimator(translationY) +
                editorAutoCutMusicParentView.shiftToBottomAnimator()
            val autoCutMusicCollapseAnimatorSet = topAutoCutMusicCollapseAnimatorSet
            autoCutMusicCollapseAnimatorSet.animate(
                onAnimationStart = {
                    showActions(true)
                    enableClicksOnNavigationButtons(false)
                },
                onAnimationEnd = {
                    editorActionsView.isVisible = true
                    showEditorOptions(true)
                    allowBoardGestures(true)
                    enableClicksOnNavigationButtons(true)
                },
                animationInProgressCallback = animationInProgressCallback
            )
        }
    }

    /**
     * Shrinks surface and board to fit above the panel and lifts them: a display of 2000, status
     * bar of 60 and panel of 600 give scale (2000 - 60 - 600) / 2000 = 0.67. The surface's current
     * translationY is subtracted from the target. At the end the other panels and the actions view
     * become invisible, so they no longer receive touches.
     */
    private fun animateExpandAutoCutMusic() {
        binding.apply {
            val statusBarHeight = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            val tlHeight = editorAutoCutMusicParentView.height

            val viewExtraMargin =
                context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
            val displayHeight = resources.displayMetrics.heightPixels
            val newScale = (displayHeight - statusBarHeight - tlHeight) / displayHeight.toFloat()

            val translationY: Float =
                -(tlHeight - statusBarHeight) / 2f + viewExtraMargin - editorSurfaceView.translationY

            val autoCutMusicAnimatorSet = arrayOf(
                editorSurfaceView.scaleAnimator(newScale),
                editorSurfaceView.translateYAnimator(translationY)
            ) +
                editorBoardView.scaleAnimator(newScale) +
                editorBoardView.translateYAnimator(translationY) +
                editorAutoCutMusicParentView.shiftToTopAnimator()

            autoCutMusicAnimatorSet.animate(
                onAnimationStart = {
                    editorAutoCutMusicParentView.isVisible = true
                    showActions(false)
                    showEditorOptions(false)
                    allowBoardGestures(false)
                },
                onAnimationEnd = {
                    editorVisualAndTimeEffectsParentView.isInvisible = true
                    editorColorEffectsParentView.isInvisible = true
                    editorActionsView.isInvisible = true
                },
                animationInProgressCallback = animationInProgressCallback
            )
        }
    }

    /**
     * Runs when a sub-panel closes back to the music list. It slides the sub-panel down and the
     * music panel up and rescales to the music panel's height, without translating the surface or
     * board. At the end the sub-panel is hidden and the actions and options are shown again.
     */
    private fun animateCollapseAutoCutState(view: View) {
        binding.apply {
            val statusBarHeight = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            val bottomHeight = editorAutoCutMusicParentView.height
            val displayHeight = resources.displayMetrics.heightPixels
            val newScale = (displayHeight - statusBarHeight - bottomHeight) / displayHeight.toFloat()
            val set = arrayOf(
                editorSurfaceView.scaleAnimator(newScale),
                view.shiftToBottomAnimator()
            ) +
                editorBoardView.scaleAnimator(newScale) +
                editorAutoCutMusicParentView.shiftToTopAnimator()
            set.animate(
                onAnimationStart = {
                    editorAutoCutMusicParentView.isVisible = true
                    showActions(true)
                    enableClicksOnNavigationButtons(false)
                },
                onAnimationEnd = {
                    view.isVisible = false
                    editorActionsView.isVisible = true
                    showEditorOptions(true)
                    allowBoardGestures(true)
                    enableClicksOnNavigationButtons(false)
                },
                animationInProgressCallback = animationInProgressCallback
            )
        }
    }

    /**
     * Opens a sub-panel in place of the music panel. The scale uses the sub-panel height, and
     * translationY is half the height difference plus the margin: a music panel of 600 and
     * sub-panel of 400 with margin 20 give (600 - 400) / 2 + 20 = 120. At the end the music panel,
     * other panels, actions and back button are all hidden.
     */
    private fun animateExpandAutoCutState(view: View) {
        binding.apply {
            val statusBarHeight = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            val tlHeight = view.height
            val viewExtraMargin =
                context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
            val displayHeight = resources.displayMetrics.heightPixels
            val newScale =
                (displayHeight - statusBarHeight - tlHeight) / displayHeight.toFloat()
            val translationY: Float =
                (editorAutoCutMusicParentView.height - view.height) / 2f + viewExtraMargin
            val set = arrayOf(
                editorSurfaceView.scaleAnimator(newScale),
                editorAutoCutMusicParentView.shiftToBottomAnimator()
            ) +
                editorSurfaceView.translateYAnimator(translationY) +
                editorBoardView.scaleAnimator(newScale) +
                editorBoardView.translateYAnimator(translationY) +
                view.shiftToTopAnimator()
            set.animate(
                onAnimationStart = {
                    view.isVisible = true
                    showActions(false)
                    showEditorOptions(false)
                    allowBoardGestures(false)
                },
                onAnimationEnd = {
                    editorAutoCutMusicParentView.isVisible = false
                    editorVisualAndTimeEffectsParentView.isInvisible = true
                    editorColorEffectsParentView.isInvisible = true
                    editorActionsView.isInvisible = true
                    editorBackView.isInvisible = true
                },
                animationInProgressCallback = animationInProgressCallback
            )
        }
    }

    /**
     * Returns surface and board to scale 1 and slides the timeline panel down. At the end options,
     * board gestures and navigation clicks are restored.
     */
    private fun animateCollapseVisualEffects() {
        binding.apply {
            val viewExtraMargin =
                context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
            val statusBarHeight = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            val timeLineHeightWithoutStatusBar =
                editorVisualAndTimeEffectsParentView.height - statusBarHeight
            val translationY = timeLineHeightWithoutStatusBar / 2f - viewExtraMargin
            val set = arrayOf(
                editorSurfaceView.scaleAnimator(1f),
                editorSurfaceView.translateYAnimator(translationY)
            ) +
                editorBoardView.scaleAnimator(1f) +
                editorBoardView.translateYAnimator(translationY) +
                editorVisualAndTimeEffectsParentView.shiftToBottomAnimator()
            set.animate(
                onAnimationStart = {
                    showActions(true)
                    enableClicksOnNavigationButtons(false)
                },
                onAnimationEnd = {
                    editorVisualAndTimeEffectsParentView.isVisible = true
                    editorActionsView.isVisible = true
                    showEditorOptions(true)
                    allowBoardGestures(true)
                    enableClicksOnNavigationButtons(true)
                },
                animationInProgressCallback = animationInProgressCallback
            )
        }
    }

    /**
     * Uses the same geometry as the music expand but subtracts no current translation: a display
     * of 2000, status bar of 60, panel of 600 and margin of 20 give scale 0.67 and translationY
     * -(600 - 60) / 2 + 20 = -250.
     */
    private fun animateExpandVisualEffects() {
        binding.apply {
            val statusBarHeight = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            val tlHeight = editorVisualAndTimeEffectsParentView.height
            val viewExtraMargin =
                context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
            val displayHeight = resources.displayMetrics.heightPixels
            val newScale = (displayHeight - statusBarHeight - tlHeight) / displayHeight.toFloat()
            val translationY: Float = -(tlHeight - statusBarHeight) / 2f + viewExtraMargin
            val set = arrayOf(
                editorSurfaceView.scaleAnimator(newScale),
                editorSurfaceView.translateYAnimator(translationY)
            ) +
                editorBoardView.scaleAnimator(newScale) +
                editorBoardView.translateYAnimator(translationY) +
                editorVisualAndTimeEffectsParentView.shiftToTopAnimator()
            set.animate(
                onAnimationStart = {
                    editorVisualAndTimeEffectsParentView.isVisible = true
                    showActions(false)
                    allowBoardGestures(false)
                    enableClicksOnNavigationButtons(false)
                },
                onAnimationEnd = {
                    editorColorEffectsParentView.isInvisible = true
                    editorActionsView.isInvisible = true
                    enableClicksOnNavigationButtons(true)
                },
                animationInProgressCallback = animationInProgressCallback
            )
        }
    }

    /**
     * The volume and adjust-sound sub-panels share the generic expand and collapse helpers and
     * differ only in the panel view passed in.
     */
    private fun animateExpandAutoCutVolume() {
        animateExpandAutoCutState(binding.editorAutoCutMusicVolumeParentView)
    }

    private fun animateExpandAutoCutAdjustSound() {
        animateExpandAutoCutState(binding.editorAutoCutAdjustSoundParentView)
    }

    private fun animateCollapseAutoCutAdjustSound() {
        animateCollapseAutoCutState(binding.editorAutoCutAdjustSoundParentView)
    }

    private fun animateCollapseAutoCutVolume() {
        animateCollapseAutoCutState(binding.editorAutoCutMusicVolumeParentView)
    }

    /**
     * Fades the option views to 1 or 0. The views become visible when a fade-in starts and
     * invisible only after a fade-out ends, so they stay on screen while fading.
     */
    private fun animateControls(isShow: Boolean) {
        controlsAnimatorSet?.cancel()
        val alpha = if (isShow) 1f else 0f
        controlsAnimatorSet = editorOptionViews.animateAlpha(alpha).animate(
            onAnimationStart = {
                if (isShow) {
                    editorOptionViews.forEach { it.isVisible = true }
                }
            },
            onAnimationEnd = {
                if (!isShow) {
                    editorOptionViews.forEach { it.isInvisible = true }
                }
            }
        )
    }

    /**
     * Each call sets every action view visible at the start, so a fade-out also begins from
     * visible; when hiding, the views are marked invisible at the end.
     */
    internal fun showActions(show: Boolean) {
        actionViews.animateAlpha(if (show) 1f else 0f).animate(onAnimationStart = {
            actionViews.forEach { it.isVisible = true }
        }, onAnimationEnd = {
            if (!show) {
                actionViews.forEach { it.isInvisible = true }
            }
        })
    }

    /**
     * Only clickability changes, not visibility or enabled state.
     */
    internal fun enableClicksOnNavigationButtons(isClickable: Boolean) {
        navigationButtonViews.forEach { it.isClickable = isClickable }
    }

    /**
     * Every button using this shares lastTimeClicked, so a tap on any one of them blocks the
     * others, and touch interception, for the whole interval.
     */
    private fun View.handleOneActionPerInterval(onClick: (View) -> Unit) {
        setOnClickListener { view ->
            if (isLastTimeClickGreaterInterval()) {
                lastTimeClicked = SystemClock.elapsedRealtime()
                onClick(view)
            }
        }
    }

    /**
     * The comparison is strictly greater: with a 500 ms interval and a click at 10_000, a tap at
     * 10_500 is still rejected and one at 10_501 passes. elapsedRealtime is used, so wall-clock
     * changes do not affect it.
     */
    private fun isLastTimeClickGreaterInterval(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        return (currentTime - lastTimeClicked > actionClickInterval.milliseconds)
    }

    fun onShowTextEditor() {
        setState(SHOW_TEXT_EDITOR)
    }

    /**
     * false goes straight to NORMAL, whatever the current state is.
     */
    fun onShowBoard(isShow: Boolean) {
        if (isShow) {
            setState(SHOW_BOARD)
        } else {
            setState(NORMAL)
        }
    }

    /**
     * Invisible rather than gone, so the layout keeps the button's slot.
     */
    fun showUndo(isShow: Boolean) {
        binding.editorEffectUndoBtn.isInvisible = !isShow
    }

    /**
     * The board stays hidden in the text editor state even when asked to show.
     */
    fun showBoard(isShow: Boolean) {
        binding.editorBoardView.isVisible = isShow && viewState != SHOW_TEXT_EDITOR
    }

    /**
     * Instant counterpart of animateControls, with no fade.
     */
    fun showEditorOptions(isShow: Boolean) {
        editorOptionViews.forEach { it.isInvisible = !isShow }
    }

    /**
     * Backs out of the current state. Auto-cut panels use their discard paths, which send
     * sub-panels back to the music list; plain states go to NORMAL; effect states report onCancel
     * with their id and then go to NORMAL, so SHOW_MASK_EFFECTS sends onCancel(1001). Unlike done,
     * this path is not blocked by isEffectApplying.
     */
    fun reset() {
        when (viewState) {
            SHOW_AUTO_CUT_MUSIC -> discardRecommendedSound()
            SHOW_AUTO_CUT_MUSIC_VOLUME -> discardRecommendedSoundsVolume()
            SHOW_AUTO_CUT_ADJUST_SOUND -> discardRecommendedSoundsAdjustTrack()
            NORMAL, SHOW_TEXT_EDITOR, SHOW_BOARD -> setState(NORMAL)
            else -> {
                val effectType = findEffectTypeIdByViewState() ?: return
                callback?.onCancel(effectType)
                setState(NORMAL)
            }
        }
    }

    /**
     * Closes the music panel entirely after notifying the host.
     */
    private fun discardRecommendedSound() {
        callback?.onDiscardRecommendedSound()
        setState(NORMAL)
    }

    /**
     * Closing the volume panel returns to the music list, not to NORMAL.
     */
    private fun discardRecommendedSoundsVolume() {
        callback?.onRecommendedSoundsVolumeDiscard()
        setState(SHOW_AUTO_CUT_MUSIC)
    }

    /**
     * Scrolling stops before the state change, and the host hears of the discard after it.
     */
    private fun discardRecommendedSoundsAdjustTrack() {
        binding.autoCutTrackCutView.stopScrolling()
        setState(SHOW_AUTO_CUT_MUSIC)
        callback?.onAutoCutAdjustSoundDiscard()
    }

    /**
     * Maps a state to the id sent with onOpenEffects, onDone and onCancel. NORMAL, text editor,
     * board, volume and adjust-sound have no id and return null.
     */
    private fun findEffectTypeIdByViewState(): Int? {
        return when (viewState) {
            SHOW_COLOR_EFFECTS -> 1000
            SHOW_VISUAL_EFFECTS -> 2001
            SHOW_TIME_EFFECTS -> 2002
            SHOW_MASK_EFFECTS -> 1001
            SHOW_AUTO_CUT_MUSIC -> 2005
            else -> {
                null
            }
        }
    }

    fun setEffectApplying(effectApplying: Boolean) {
        isEffectApplying = effectApplying
    }

    /**
     * The state being left runs its collapse animation, then viewState is replaced and
     * invalidateViewState runs the new state's expand. Setting the same state again reruns both:
     * SHOW_COLOR_EFFECTS to itself collapses the panel and then expands it again.
     */
    fun setState(viewState: Int) {
        when (this.viewState) {
            SHOW_VISUAL_EFFECTS,
            SHOW_TIME_EFFECTS,
            SHOW_MASK_EFFECTS -> animateCollapseVisualEffects()

            SHOW_COLOR_EFFECTS -> animateCollapseColorEffects()
            SHOW_BOARD -> animateControls(true)
            SHOW_TEXT_EDITOR -> {
                animateControls(true)
                // Reverses the board hide done on entering the text editor.
                binding.editorBoardView.isVisible = true
            }

            // The music collapse is skipped when moving to the volume or adjust-sound sub-panel,
            // because animateExpandAutoCutState slides the music panel down itself.
            SHOW_AUTO_CUT_MUSIC -> if (viewState != SHOW_AUTO_CUT_MUSIC_VOLUME && viewState != SHOW_AUTO_CUT_ADJUST_SOUND)
                    animateCollapseAutoCutMusic()

            SHOW_AUTO_CUT_MUSIC_VOLUME -> animateCollapseAutoCutVolume()
            SHOW_AUTO_CUT_ADJUST_SOUND -> animateCollapseAutoCutAdjustSound()
        }
        this.viewState = viewState
        invalidateViewState()
    }

    /**
     * Scrolls to the first checked item. An index above 0 always scrolls; index 0 scrolls only
     * when scrollToFirst is set; NO_POSITION (-1), returned when nothing is checked, never
     * scrolls.
     */
    internal fun scrollColorEffectsToChecked(scrollToFirst: Boolean = true) {
        val effects = colorEffectsAdapter.currentList
        val checkedEffect = effects.firstOrNull { it.checked }
        val index = if (checkedEffect != null) {
            effects.indexOf(checkedEffect)
        } else {
            RecyclerView.NO_POSITION
        }
        if (index > 0 || (index == 0 && scrollToFirst)) {
            binding.editorColorEffectsRv.scrollToPosition(index)
        }
    }

    /**
     * The back and config-close buttons share iconBack.
     */
    private fun invalidateBackButton() {
        binding.editorBackView.setImageResource(iconBack)
        binding.viewEditorConfigViewer.editorConfigViewerCloseView.setImageResource(iconBack)
    }

    /**
     * Trim is shown only for DRAFTS, and in that case it joins both fade sets so showActions and
     * animateControls include it.
     */
    private fun invalidateTrimButton() {
        binding.editorTrimBtn.isVisible = closeButtonState == EditorCloseButtonState.DRAFTS
        if (closeButtonState == EditorCloseButtonState.DRAFTS) {
            actionViews.add(binding.editorTrimBtn)
            editorOptionViews.add(binding.editorTrimBtn)
        }
    }

    /**
     * Time and mask effects get their own hint; visual effects use the generic one.
     */
    private fun invalidateHint() {
        binding.editorApplyEffectHint.text = when (viewState) {
            SHOW_TIME_EFFECTS -> context.getString(R.string.editor_effect_time_hint)
            SHOW_MASK_EFFECTS -> context.getString(R.string.editor_effect_masks_hint)
            else -> context.getString(R.string.editor_effect_hint)
        }
    }

    /**
     * Expand side of setState, keyed on the new viewState. NORMAL only fades the actions and
     * options in and leaves the surface scale alone.
     */
    private fun invalidateViewState() {
        when (viewState) {
            NORMAL -> onNormalState()
            SHOW_VISUAL_EFFECTS,
            SHOW_TIME_EFFECTS,
            SHOW_MASK_EFFECTS -> onVisualOrTimeEffects()

            SHOW_COLOR_EFFECTS -> onShowColorEffects()
            SHOW_BOARD -> animateControls(false)
            SHOW_TEXT_EDITOR -> {
                binding.editorBoardView.isInvisible = true
                animateControls(false)
            }

            SHOW_AUTO_CUT_MUSIC -> animateExpandAutoCutMusic()
            SHOW_AUTO_CUT_MUSIC_VOLUME -> animateExpandAutoCutVolume()
            SHOW_AUTO_CUT_ADJUST_SOUND -> animateExpandAutoCutAdjustSound()
        }
    }

    /**
     * Controls state
     */

    private fun onNormalState() {
        showActions(true)
        showEditorOptions(true)
    }

    /**
     * Moves the panel down by its own height before the expand animation runs.
     */
    private fun onShowColorEffects() {
        binding.editorColorEffectsParentView.run {
            translationY = height.toFloat()
            animateExpandColorEffects()
        }
        // The timeline panel is hidden so only the color panel shows.
        binding.editorVisualAndTimeEffectsParentView.isInvisible = true
    }

    /**
     * The hint is refreshed because the three timeline states share this panel but not its hint
     * text.
     */
    private fun onVisualOrTimeEffects() {
        animateExpandVisualEffects()
        invalidateHint()
    }

    val isTextEditorState: Boolean
        get() = viewState == SHOW_TEXT_EDITOR

    val isNormalState: Boolean
        get() = viewState == NORMAL

    val isColorState: Boolean
        get() = viewState == SHOW_COLOR_EFFECTS

    /**
     * True for the three states whose panel shows the timeline.
     */
    val isVisualOrTimeEffectsState: Boolean
        get() = when (viewState) {
            SHOW_VISUAL_EFFECTS,
            SHOW_TIME_EFFECTS,
            SHOW_MASK_EFFECTS -> true

            else -> false
        }

    /**
     * After the diff commits, the checked item is scrolled into view, but only when
     * whenStateAtLeast reports at least CREATED.
     */
    fun setColorEffects(newEffects: List<CheckableArEffect>) {
        colorEffectsAdapter.submitList(newEffects) {
            whenStateAtLeast(Lifecycle.State.CREATED) {
                scrollColorEffectsToChecked()
            }
        }
    }

    /**
     * Formats the value with number_percent; a null label is skipped.
     */
    private fun showVolumeText(tv: TextView?, volume: Int) {
        tv?.text = context.getString(R.string.number_percent, volume)
    }

    /**
     * The availability flags enable or disable each slider together with its labels. Progress is
     * set and the labels are written here directly, because the slider listeners update labels
     * only in the volume state.
     */
    fun setRecommendedSoundsVolume(recommendedSoundsVolume: AdvancedAudioVolumeParams) {
        with(binding) {
            recordedVideoVolumeSeekBar.isEnabled = recommendedSoundsVolume.originalAvailable
            recordedVideoVolumeValue.isEnabled = recommendedSoundsVolume.originalAvailable
            recordedVideoVolumeTitle.isEnabled = recommendedSoundsVolume.originalAvailable
            recordedVideoVolumeSeekBar.progress = recommendedSoundsVolume.originalVolume
            showVolumeText(recordedVideoVolumeValue, recommendedSoundsVolume.originalVolume)
            externalVideoVolumeTitle.isEnabled = recommendedSoundsVolume.additionalAvailable
            externalVideoVolumeValue.isEnabled = recommendedSoundsVolume.additionalAvailable
            externalVideoVolumeSeekBar.isEnabled = recommendedSoundsVolume.additionalAvailable
            externalVideoVolumeSeekBar.progress = recommendedSoundsVolume.additionalVolume
            showVolumeText(externalVideoVolumeValue, recommendedSoundsVolume.additionalVolume)
        }
    }

    /**
     * Lets the actions view reflect the applied effects. The top music button and its background
     * are visible and members of actionViews only when an auto-cut state exists, so showActions
     * cannot reveal them otherwise.
     */
    fun applyEffectsState(effectsState: EditorViewModel.AppliedEffectsState) {
        binding.editorActionsView.applyEffectsState(effectsState)
        with(binding) {
            if (effectsState.containsAutoCutState) {
                actionViews += editorOverlayMusicTopBtnBackground
                actionViews += editorOverlayMusicTopBtn
            } else {
                actionViews -= editorOverlayMusicTopBtnBackground
                actionViews -= editorOverlayMusicTopBtn
            }
            editorOverlayMusicTopBtnBackground.isVisible = effectsState.containsAutoCutState
            editorOverlayMusicTopBtn.isVisible = effectsState.containsAutoCutState
        }
    }

    /**
     * Each setSupports method only forwards its flag to the actions view.
     */
    fun setSupportsJallaLio(isSupported: Boolean) {
        binding.editorActionsView.setSupportsJallaLio(isSupported)
    }

    fun setSupportsStickersInteractions(isSupported: Boolean) {
        binding.editorActionsView.setSupportsStickers(isSupported)
    }

    fun setSupportsInteractions(isSupported: Boolean) {
        binding.editorActionsView.setSupportsInteractions(isSupported)
    }

    fun setSupportsVisualEffects(isSupported: Boolean) {
        binding.editorActionsView.setSupportsVisualEffects(isSupported)
    }

    fun setSupportsTimeEffects(isSupported: Boolean) {
        binding.editorActionsView.setSupportsTimeEffects(isSupported)
    }

    fun setSupportsColorEffects(isSupported: Boolean) {
        binding.editorActionsView.setSupportsColorEffects(isSupported)
    }

    fun setSupportsMaskEffects(isSupported: Boolean) {
        binding.editorActionsView.setSupportsMaskEffects(isSupported)
    }

    fun setSupportsBlurEffects(isSupported: Boolean) {
        binding.editorActionsView.setSupportsBlurEffects(isSupported)
    }

    fun setSupportsAutoCut(isSupported: Boolean) {
        binding.editorActionsView.setSupportsAutoCut(isSupported)
    }

    fun setSupportsConfigView(isSupported: Boolean) {
        binding.editorActionsView.setSupportsConfigView(isSupported)
    }

    fun setActionEffectCallback(callback: ActionableViewCallback) {
        visualEffectsAdapter.effectCallback = callback
    }

    /**
     * Refreshes both buttons right away; DRAFTS shows trim and adds it to the fade sets.
     */
    fun setCloseButtonState(state: EditorCloseButtonState) {
        closeButtonState = state
        invalidateBackButton()
        invalidateTrimButton()
    }

    fun setSupportsMusicMixer(isSupported: Boolean) {
        binding.editorActionsView.setSupportsMusicMixer(isSupported)
    }

    fun setMusicList(musicList: List<AutoCutTrackWithState>) {
        this.autoCutMusicAdapter.submitList(musicList)
    }

    fun setSoundWave(soundWave: List<Float>) {
        binding.autoCutTrackCutView.setSoundWave(soundWave)
    }

    /**
     * Registers a one-shot observer: the first insertion after submission scrolls to the top and
     * unregisters it. If the diff inserts nothing, the observer stays registered until a later
     * insertion.
     */
    fun setMusicListAndScrollToTop(musicList: List<AutoCutTrackWithState>) {
        this.autoCutMusicAdapter.registerAdapterDataObserver(object :
            RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                binding.autoCutMusicList.scrollToPosition(0)
                autoCutMusicAdapter.unregisterAdapterDataObserver(this)
            }
        })
        this.autoCutMusicAdapter.submitList(musicList)
    }

    fun showWaitDialog(
        isVisible: Boolean,
        state: EditorWaitDialogState
    ) {
        binding.editorWaitDialog.isVisible = isVisible
    }

    /**
     * Panel expand animations switch gestures off, and the collapse animations turn them back on.
     */
    fun allowBoardGestures(allow: Boolean) {
        binding.editorBoardView.isGesturesEnabled = allow
    }

    fun setConfig(config: String) {
        binding.viewEditorConfigViewer.editorConfigViewerText.text = config
    }

    /**
     * Switches state first, which starts the sub-panel expand, then fills the track name, artist
     * and cover and notifies the host. The cover is skipped when no loader was set, and its
     * corners are rounded by a dimension resource.
     */
    private fun openAutoCutAdjustSound(autoCutTrackWithState: AutoCutTrackWithState) {
        setState(SHOW_AUTO_CUT_ADJUST_SOUND)
        with(binding) {
            autoCutTrackName.text = autoCutTrackWithState.autoCutTrack.trackName
            autoCutTrackArtist.text = autoCutTrackWithState.autoCutTrack.artist
            imageLoader?.loadImage(
                view = autoCutTrackCover,
                uri = autoCutTrackWithState.autoCutTrack.imageUrl.toUri(),
                cornerRadiusPx = resources.getDimensionPixelSize(R.dimen.auto_cut_music_collection_image_rounding)
            )
        }
        callback?.openAutoCutAdjustSound()
    }

    /**
     * Forwards clicks to the optional outer listener; with none set, clicks are consumed and do
     * nothing.
     */
    inner class DecoratorClickListener : OnClickListener {
        var outerClickListener: OnClickListener? = null

        override fun onClick(v: View?) {
            outerClickListener?.onClick(v)
        }
    }

    /**
     * Outbound events from the overlay to the host; the effect-type ids are the values
     * findEffectTypeIdByViewState maps states to.
     */
    interface Callback {
        fun onOpenEffects(effectTypeId: Int)
        fun onOpenStickers()
        fun onOpenText()
        fun onOpenCaptions()
        fun onOpenInteractions()
        fun onOpenAutoCut()
        fun onOpenBlur()
        fun onDeleteAutoCutTrack()
        fun onEditMusic()
        fun onLoadThumbs(params: ThumbnailsView.ThumbParams)
        fun getThumbAspect(): Float
        fun onUndo()
        fun onNext()
        fun onLutIntensityChanged(progress: Float)
        fun onColorEffectChecked(effect: CheckableArEffect)
        fun onTogglePlay()
        fun onTimeLinePositionChanged(position: Int)
        fun onConfirmCancelVisualOrTimeEffects()
        fun onDone(effectTypeId: Int)
        fun onCancel(effectTypeId: Int)
        fun onStartTrackingTimeline()
        fun onStopTrackingTimeline()
        fun onTrimVideo()
        fun onBack()
        fun onDiscardRecommendedSound()
        fun onSaveRecommendedSound()
        fun onRecommendedSoundVolumeChanged(volume: Int)
        fun onOriginalVideoVolumeChanged(volume: Int)
        fun onRecommendedSoundsVolumeDiscard()
        fun onRecommendedSoundsVolumeSave()
        fun onAutoCutTrackClicked(autoCutTrackWithState: AutoCutTrackWithState)
        fun onRecommendedSoundSearch()
        fun onAutoCutAdjustSoundDiscard()
        fun onAutoCutAdjustSoundSave()
        fun changeAutoCutSoundPosition()
        fun onAdjustViewCalculated(viewWidth: Int)
        fun onTimelineScrolled(currentPositionInMillis: Long)
        fun openAutoCutAdjustSound()
    }

    companion object {
        private const val TAG = "EditorOverlayView"

        /**
         * Values held in viewState; every when block in this class compares against these.
         */
        const val NORMAL = 100
        const val SHOW_COLOR_EFFECTS = 101
        const val SHOW_VISUAL_EFFECTS = 102
        const val SHOW_TIME_EFFECTS = 103
        const val SHOW_MASK_EFFECTS = 108
        const val SHOW_TEXT_EDITOR = 106
        const val SHOW_BOARD = 107
        const val SHOW_AUTO_CUT_MUSIC = 109
        const val SHOW_AUTO_CUT_MUSIC_VOLUME = 110
        const val SHOW_AUTO_CUT_ADJUST_SOUND = 111

        /**
         * Source-only marker on Int state values; by itself it performs no checking.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class ViewState
    }
}
