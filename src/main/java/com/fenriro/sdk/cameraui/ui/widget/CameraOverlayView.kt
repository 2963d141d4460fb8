/*
 * Draws the camera screen's controls over the preview and forwards taps, gestures, seek bar drags,
 * tab changes and list clicks to actionCallback; while that is null, they are dropped. State comes
 * in the other way: the screen assigns cameraViewState, recordMode, videoDurations and renderFps,
 * whose setters update the views, and calls the setters below for facing, flash, music, effects
 * and the recording timeline. applyStates turns each OverlayViewsStates flag into view
 * visibilities. The state setter then decides the effects panel and the colour filter intensity
 * bar. setThumbsLoaders must run before setBackgroundMaskThumbs, because it creates the background
 * list's adapter.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import camera.engine.CameraFacing
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.ItemCameraEffectBinding
import com.fenriro.sdk.cameraui.databinding.ViewCameraOverlayBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.cameraui.ui.CameraSpeed
import com.fenriro.sdk.cameraui.ui.CameraViewState
import com.fenriro.sdk.cameraui.ui.OverlayViewsStates
import com.fenriro.sdk.cameraui.ui.RecordMode
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.R as CoreR
import com.fenriro.sdk.core.ui.previewUri
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.google.android.material.tabs.TabLayout
import kotlin.math.roundToInt

/**
 * The controls drawn over the camera preview. It shows what the camera view model's states say
 * ([cameraViewState]) and reports every tap to [actionCallback]; it decides nothing itself.
 */
class CameraOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * What the camera screen does with the overlay's controls.
     */
    interface OnActionCallback {
        /**
         * Shortest clip, which the recording timeline keeps as the last segment's minimum.
         */
        val minChunkDurationMs: Long

        fun onCloseClicked()
        fun onRecordClicked()
        fun onSwitchFacingClicked()
        fun onFlashlightClicked()
        fun onTimerClicked(button: TitledImageView)
        fun onSpeedSelected(speed: CameraSpeed)
        fun onMuteMicClicked()
        fun onMusicClicked()
        fun onMusicDeleteClicked()
        fun onGalleryClicked()
        fun onNextClicked()
        fun onDeleteLastClicked()
        fun onTimeIntervalClicked()
        fun onMasksClicked()
        fun onColorEffectsClicked()
        fun onBeautyClicked()
        fun onPipClicked()
        fun onEffectClicked(effect: CheckableArEffect)
        fun onLutIntensityChanged(intensity: Float)
        fun onBeautyIntensityChanged(intensity: Float)
        fun onRecordModeSelected(mode: RecordMode)
        fun onExposureAtPoint(x: Float, y: Float, width: Int, height: Int)
        fun onZoomChanged(zoom: Int)
        fun onGalleryThumbSelected(resource: SimpleGalleryResource)
        fun onApplySelectedBackground(resource: SimpleGalleryResource)
        fun onOpenBackgroundGallery()
    }

    /**
     * The two-argument generated inflate attaches the layout's views directly to this
     * ConstraintLayout, so no extra wrapper view sits between them.
     */
    val cameraOverlayBinding: ViewCameraOverlayBinding =
        ViewCameraOverlayBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Every listener reads this property at the moment of the event, so it may be set after
     * construction; until then, taps do nothing beyond their local view changes.
     */
    var actionCallback: OnActionCallback? = null

    /** The top music button's word while no track is chosen, as the layout gives it. */
    private val addMusicText = cameraOverlayBinding.cameraOverlayMusicTopBtn.getDescription().toString()

    /**
     * Built at construction with a lambda that looks up actionCallback on each click, so a
     * callback assigned later still receives effect clicks.
     */
    val effectsAdapter = CameraEffectsAdapter { effect -> actionCallback?.onEffectClicked(effect) }

    /**
     * Created only by setThumbsLoaders; calling setBackgroundMaskThumbs earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var backgroundAdapter: CheckableGalleryAdapter

    /**
     * The order matters: applyStates sets the flag-driven visibilities first, and the lines after
     * it then decide the effects panel, its label and the intensity bar on top of them.
     */
    var cameraViewState: CameraViewState = CameraViewState.Normal()
        set(value) {
            field = value
            applyStates(value.overlayViewsStates)
            // For example, ToggleMasks shows the effects panel with the mask label,
            // ToggleColorEffects shows it with the LUT label, and every other state hides it.
            val showsEffects = value is CameraViewState.ToggleMasks || value is CameraViewState.ToggleColorEffects
            cameraOverlayBinding.cameraEffectsParentView.isVisible = showsEffects
            cameraOverlayBinding.cameraEffectsLabel.setText(
                if (value is CameraViewState.ToggleColorEffects) R.string.label_camera_effects_luts
                else R.string.label_camera_effects_mask
            )
            // This decides the intensity bar's final visibility, replacing what applyStates set
            // from lutIntensityVisibility. The bar shows only while colour filters are listed and
            // enableLutProgress last enabled it.
            cameraOverlayBinding.lutIntensityContainer.isVisible =
                value is CameraViewState.ToggleColorEffects && lutIntensityEnabled
        }

    /**
     * The field is stored before the tab is selected, so the tab listener sees mode == recordMode
     * and does not report the change back as a user selection.
     */
    var recordMode: RecordMode = RecordMode.Video
        set(value) {
            field = value
            val tabs = cameraOverlayBinding.recordModeTabLayout
            // Maps the mode to its tab by enum position, which relies on the tabs being added in
            // RecordMode's declaration order (Video, then Photo).
            val index = RecordMode.values().indexOf(value)
            if (tabs.selectedTabPosition != index) tabs.getTabAt(index)?.select()
        }

    var renderFps: Int = 0
        set(value) {
            field = value
            cameraOverlayBinding.cameraOverlayRenderFpsView.text = value.toString()
        }

    /**
     * Lengths of the recorded clips, shown as the segments of the recording timeline.
     */
    var videoDurations: List<Long> = emptyList()
        set(value) {
            field = value
            cameraOverlayBinding.cameraOverlayTimeLineRecorderView.clear()
            value.forEach { duration ->
                cameraOverlayBinding.cameraOverlayTimeLineRecorderView.addDuration(
                    duration, actionCallback?.minChunkDurationMs ?: 0L
                )
            }
        }

    /**
     * Written only by enableLutProgress; read by the cameraViewState setter and by showEffects to
     * decide the intensity bar.
     */
    private var lutIntensityEnabled = false

    init {
        with(cameraOverlayBinding) {
            cameraOverlayCloseView.setOneFirePerIntervalClickListener { actionCallback?.onCloseClicked() }
            cameraOverlayRecordButtonContainer.setOneFirePerIntervalClickListener { actionCallback?.onRecordClicked() }
            cameraOverlaySwitchBtn.setOneFirePerIntervalClickListener { actionCallback?.onSwitchFacingClicked() }
            cameraOverlayFlashlightBtn.setOneFirePerIntervalClickListener { actionCallback?.onFlashlightClicked() }
            cameraOverlayTimerBtn.setOneFirePerIntervalClickListener { actionCallback?.onTimerClicked(cameraOverlayTimerBtn) }
            // The speed picker opens and closes locally without telling the callback; only a
            // selection inside it is reported.
            cameraOverlaySpeedBtn.setOneFirePerIntervalClickListener {
                cameraOverlaySpeedPickerParentView.isVisible = !cameraOverlaySpeedPickerParentView.isVisible
            }
            cameraOverlayMuteMicBtn.setOneFirePerIntervalClickListener { actionCallback?.onMuteMicClicked() }
            cameraOverlayMusicTopBtn.setOneFirePerIntervalClickListener { actionCallback?.onMusicClicked() }
            cameraOverlayMusicBottomBtn.setOneFirePerIntervalClickListener { actionCallback?.onMusicClicked() }
            cameraOverlayMusicDeleteBtn.setOneFirePerIntervalClickListener { actionCallback?.onMusicDeleteClicked() }
            cameraOverlayGalleryBtn.setOneFirePerIntervalClickListener { actionCallback?.onGalleryClicked() }
            cameraOverlayNextBtn.setOneFirePerIntervalClickListener { actionCallback?.onNextClicked() }
            // Marks the last timeline segment before the callback runs; the mark stays until
            // resetDeletableEntry or onVideoRecordingFinished clears it.
            cameraOverlayDeleteLastBtn.setOneFirePerIntervalClickListener {
                cameraOverlayTimeLineRecorderView.markDeletableEntry()
                actionCallback?.onDeleteLastClicked()
            }
            timeIntervalBtn.setOneFirePerIntervalClickListener { actionCallback?.onTimeIntervalClicked() }
            cameraOverlayMasksBtn.setOneFirePerIntervalClickListener { actionCallback?.onMasksClicked() }
            cameraOverlayColorEffectsBtn.setOneFirePerIntervalClickListener { actionCallback?.onColorEffectsClicked() }
            cameraOverlayBeautyBtn.setOneFirePerIntervalClickListener { actionCallback?.onBeautyClicked() }
            cameraOverlayPipBtn.setOneFirePerIntervalClickListener { actionCallback?.onPipClicked() }
            // Only hides the camera config panel and reports nothing to the callback.
            viewCameraConfigViewer.cameraConfigViewerCloseView.setOnClickListener {
                viewCameraConfigViewer.cameraConfigViewerParentView.isVisible = false
            }

            cameraEffectsRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            cameraEffectsRv.adapter = effectsAdapter

            layoutBgEffect.bgEffectGalleryListView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            layoutBgEffect.bgEffectOpenGalleryBtn.setOneFirePerIntervalClickListener {
                actionCallback?.onOpenBackgroundGallery()
            }

            // Converts the bar's integer progress to a fraction of PROGRESS_MAX; a user drag to 75
            // shows "75" and sends 0.75f.
            lutIntensitySeekBar.setOnSeekBarChangeListener(ProgressListener { progress ->
                lutIntensityValue.text = progress.toString()
                actionCallback?.onLutIntensityChanged(progress / PROGRESS_MAX)
            })
            intensitySeekBar.setOnSeekBarChangeListener(ProgressListener { progress ->
                intensityValue.text = progress.toString()
                actionCallback?.onBeautyIntensityChanged(progress / PROGRESS_MAX)
            })

            cameraOverlaySpeedPickerView.setItems(CameraSpeed.values().map { speed ->
                (LayoutInflater.from(context).inflate(
                    R.layout.item_speed_picker, cameraOverlaySpeedPickerView, false
                ) as TextView).apply {
                    tag = speed
                    setText(speed.textRes)
                }
            })
            cameraOverlaySpeedPickerView.changeCallback = object : ItemPickerView.ActionCallback {
                override fun onSelectionChanged(view: View) {
                    // The cast holds because every item given to the picker above is tagged with a
                    // CameraSpeed.
                    actionCallback?.onSpeedSelected(view.tag as CameraSpeed)
                }
            }

            recordModeTabLayout.addTab(recordModeTabLayout.newTab().setText(R.string.camera_record_mode_video))
            recordModeTabLayout.addTab(recordModeTabLayout.newTab().setText(R.string.camera_record_mode_photo))
            recordModeTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val mode = RecordMode.values()[tab.position]
                    // Skips the callback when the tab matches the current mode, which is the case
                    // when the recordMode setter selected it.
                    if (mode != recordMode) actionCallback?.onRecordModeSelected(mode)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })

            // Taps report the point together with the gesture view's current size. The
            // switch-facing gesture goes to the same callback method as the switch button.
            cameraGesturesView.cameraGestureCallback = object : CameraGesturesView.CameraGestureCallback {
                override fun onSingleTapConfirmed(event: MotionEvent, x: Float, y: Float) {
                    actionCallback?.onExposureAtPoint(x, y, cameraGesturesView.width, cameraGesturesView.height)
                }

                override fun onZoomChangedCallback(zoom: Int) {
                    actionCallback?.onZoomChanged(zoom)
                }

                override fun onSwitchFacing() {
                    actionCallback?.onSwitchFacingClicked()
                }
            }
        }
    }

    /**
     * Called only from the cameraViewState setter. Some flags drive several views:
     * mainActionsVisibility drives close and record, and cameraInfoVisibility drives both FPS
     * labels, the exposure text and the debug button. The Int flags are assigned as raw View
     * visibilities.
     */
    private fun applyStates(states: OverlayViewsStates) = with(cameraOverlayBinding) {
        cameraOverlayCloseView.isVisible = states.mainActionsVisibility
        cameraOverlayRecordButtonContainer.isVisible = states.mainActionsVisibility
        cameraOverlaySpeedBtn.isVisible = states.setSpeedVisibility
        // Hiding the speed button also closes its picker, so the picker cannot stay open without
        // the button that toggles it.
        if (!states.setSpeedVisibility) cameraOverlaySpeedPickerParentView.isVisible = false
        cameraOverlayMusicTopBtn.isVisible = states.setMusicVisibility
        cameraOverlayMusicTopBtnBackground.isVisible = states.setMusicVisibility
        cameraOverlayMusicBottomBtn.isVisible = states.setMusicVisibility
        cameraOverlayMuteMicBtn.isVisible = states.setMuteMicVisibility
        cameraOverlayPipBtn.isVisible = states.setPipPlayerVisibility
        recordModeTabLayout.visibility = states.pipRecordingVisibility
        cameraOverlayCameraFpsView.isVisible = states.cameraInfoVisibility
        cameraOverlayRenderFpsView.isVisible = states.cameraInfoVisibility
        cameraOverlayExposureInfo.isVisible = states.cameraInfoVisibility
        cameraOverlayDebugBtn.isVisible = states.cameraInfoVisibility
        cameraOverlayTimerBtn.isVisible = states.setTimerVisibility
        cameraOverlaySwitchBtn.isVisible = states.setSwitchCameraVisibility
        cameraOverlayFlashlightBtn.isVisible = states.setLightningVisibility
        timeIntervalBtn.visibility = states.videoIntervalVisibility
        cameraOverlayBeautyBtn.isVisible = states.setBeautyVisibility
        cameraOverlayMasksBtn.isVisible = states.maskListVisibility
        cameraOverlayColorEffectsBtn.isVisible = states.colorEffectListVisibility
        cameraOverlayNextBtn.isVisible = states.setNextVisibility
        cameraOverlayGalleryBtn.isVisible = states.setGalleryVisibility
        cameraOverlayGalleryTv.isVisible = states.setGalleryVisibility
        cameraOverlayDeleteLastBtn.isVisible = states.trimVideoVisibility
        lutIntensityContainer.visibility = states.lutIntensityVisibility
        // The shared intensity container shows for either the effects flag or the beauty flag,
        // while the beauty part inside it shows only for the beauty flag.
        intensityContainer.isVisible = states.effectsIntensityVisibility || states.beautyIntensityVisibility
        beautyIntensityParentView.isVisible = states.beautyIntensityVisibility
    }

    /**
     * Shows the masks or colour filters in the effects list. A new list (the state changed) scrolls
     * to the checked effect.
     */
    fun showEffects(effects: List<CheckableArEffect>, isCameraViewStateChanged: Boolean) {
        // The submitList callback runs after the diff is applied, so the scroll and
        // isArEffectChecked see the new list rather than the old one.
        cameraOverlayBinding.cameraEffectsListContainerView.isVisible = true
        effectsAdapter.submitList(effects) {
            scrollToEffect(effects, isCameraViewStateChanged)
            // This can only switch the intensity bar off, never on, because it runs only when the
            // bar is already enabled. If only "none" is checked, isArEffectChecked is false and
            // the bar resets.
            if (cameraViewState is CameraViewState.ToggleColorEffects && isLutIntensityEnabled()) {
                enableLutProgress(effectsAdapter.isArEffectChecked())
            }
        }
    }

    /**
     * Scrolls only when the state changed, so a refresh of the same list keeps the user's scroll
     * position; with nothing checked, indexOfFirst returns -1 and nothing scrolls.
     */
    fun scrollToEffect(newEffects: List<CheckableArEffect>, isCameraViewStateChanged: Boolean) {
        if (!isCameraViewStateChanged) return
        val checked = newEffects.indexOfFirst { it.checked }
        if (checked >= 0) cameraOverlayBinding.cameraEffectsRv.scrollToPosition(checked)
    }

    fun isLutIntensityEnabled(): Boolean = lutIntensityEnabled

    /**
     * The colour filter intensity can be changed while a filter is applied. The bar shows its value,
     * from the full strength that a filter is first drawn at.
     */
    fun enableLutProgress(enable: Boolean) {
        // Setting progress here does not reach ProgressListener, which forwards only user changes,
        // so resetting the bar sends no onLutIntensityChanged.
        lutIntensityEnabled = enable
        cameraOverlayBinding.lutIntensitySeekBar.isEnabled = enable
        // Disabling resets the bar to 100, the full strength a new filter starts at; enabling
        // keeps whatever value the bar already holds.
        if (!enable) cameraOverlayBinding.lutIntensitySeekBar.progress = PROGRESS_MAX.roundToInt()
        cameraOverlayBinding.lutIntensityValue.text = cameraOverlayBinding.lutIntensitySeekBar.progress.toString()
        cameraOverlayBinding.lutIntensityContainer.isVisible =
            enable && cameraViewState is CameraViewState.ToggleColorEffects
    }

    /**
     * The effects' previews and the background panel's thumbs show their pictures with
     * [imageLoader], and the thumbs their videos' lengths with [durationFormatter].
     */
    fun setThumbsLoaders(imageLoader: ImageLoader, durationFormatter: DurationFormatter) {
        effectsAdapter.imageLoader = imageLoader
        // Each call builds a new background adapter and replaces the list's adapter, so thumbs
        // already submitted to the previous adapter are not carried over.
        backgroundAdapter = CheckableGalleryAdapter(imageLoader, durationFormatter) { thumb ->
            BgEffectsItemSelected(this).invoke(thumb)
        }
        cameraOverlayBinding.layoutBgEffect.bgEffectGalleryListView.adapter = backgroundAdapter
    }

    fun setBackgroundMaskThumbs(thumbs: List<CheckableSimpleGalleryResource>) {
        // An empty list hides the whole background panel. The empty text shows when no thumb is
        // media, which includes the empty list.
        cameraOverlayBinding.layoutBgEffect.cameraOverlayEffectBgContainer.isVisible = thumbs.isNotEmpty()
        cameraOverlayBinding.layoutBgEffect.bgEffectEmptyTextView.isVisible = thumbs.none { it.isMedia() }
        backgroundAdapter.submitList(thumbs) {
            // On every submission that has a checked thumb, the first checked one is scrolled into
            // view and reported again through onApplySelectedBackground. The any check guarantees
            // index is at least 0.
            if (thumbs.any { it.checked }) {
                val index = thumbs.indexOfFirst { it.checked }
                cameraOverlayBinding.layoutBgEffect.bgEffectGalleryListView.scrollToPosition(index)
                actionCallback?.onApplySelectedBackground(thumbs[index].data)
            }
        }
    }

    /**
     * Only FRONT makes the button active and shows the front label; any other facing shows the
     * back label.
     */
    fun setCameraFacing(cameraFacing: CameraFacing) {
        cameraOverlayBinding.cameraOverlaySwitchBtn.setActive(cameraFacing == CameraFacing.FRONT)
        cameraOverlayBinding.cameraOverlaySwitchBtn.setDescription(
            context.getString(
                if (cameraFacing == CameraFacing.FRONT) R.string.camera_mode_front else R.string.camera_mode_back
            )
        )
    }

    fun setCameraFps(fps: Int) {
        cameraOverlayBinding.cameraOverlayCameraFpsView.text = fps.toString()
    }

    fun setCameraInfoText(text: String) {
        cameraOverlayBinding.viewCameraConfigViewer.cameraConfigViewerText.text = text
    }

    fun setExposureInfo(iso: Int, exposureTime: Int) {
        // Shows the raw numbers, for example "400 / 33".
        cameraOverlayBinding.cameraOverlayExposureInfo.text = "$iso / $exposureTime"
    }

    /**
     * An applied colour filter also enables its intensity bar, which goes with it when it is taken off.
     */
    fun setColorEffectApplied(isApplied: Boolean) {
        cameraOverlayBinding.cameraOverlayColorEffectsBtn.setActive(isApplied)
        // Taking the filter off also resets the intensity bar to full strength and hides it.
        enableLutProgress(isApplied)
    }

    fun setMaskApplied(isApplied: Boolean) {
        cameraOverlayBinding.cameraOverlayMasksBtn.setActive(isApplied)
    }

    fun enableFlashlight(isEnabled: Boolean) {
        cameraOverlayBinding.cameraOverlayFlashlightBtn.setActive(isEnabled)
    }

    fun setMuteMicEnabled(isMuted: Boolean) {
        cameraOverlayBinding.cameraOverlayMuteMicBtn.setActive(isMuted)
    }

    fun setBeautyApplied(isApplied: Boolean) {
        cameraOverlayBinding.cameraOverlayBeautyBtn.setActive(isApplied)
    }

    fun setRecordingSpeedIcon(speed: CameraSpeed) {
        cameraOverlayBinding.cameraOverlaySpeedBtn.setDescription(context.getString(speed.textRes))
        // The button's text and the picker's selection are updated together, both from the same
        // CameraSpeed.
        cameraOverlayBinding.cameraOverlaySpeedPickerView.setSelectedByTag(speed)
    }

    /**
     * Shows the chosen music track's title; null hides the track controls and offers to add one.
     */
    fun setMusicTrack(title: String?) {
        // With null, the button goes inactive, its text returns to the layout's original wording
        // read at construction, and the delete button hides.
        cameraOverlayBinding.cameraOverlayMusicTopBtn.setActive(title != null)
        cameraOverlayBinding.cameraOverlayMusicTopBtn.setDescription(title ?: addMusicText)
        cameraOverlayBinding.cameraOverlayMusicDeleteBtn.isVisible = title != null
    }

    fun setRemainingTime(text: String) {
        cameraOverlayBinding.cameraOverlayRemainingTime.text = text
    }

    /**
     * A new clip starts on the recording timeline.
     */
    fun startRecordingAnimation() {
        // Each new clip's progress on the timeline starts at 0 ms.
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.start(0L)
    }

    fun setRecordingProgress(durationMs: Long) {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.setRecordingProgress(durationMs)
    }

    /**
     * Clears any mark left by the delete-last button. The delete button's visibility then follows
     * whether clips remain, until the next state assignment applies trimVideoVisibility again.
     */
    fun onVideoRecordingFinished(durations: List<Long>) {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.resetDeletableEntry()
        cameraOverlayBinding.cameraOverlayDeleteLastBtn.isVisible = durations.isNotEmpty()
    }

    fun resetDeletableEntry() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.resetDeletableEntry()
    }

    fun setTimeLineMode(maxDurationMs: Long) {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.setTimeLineMode(
            TimeLineRecorderView.TimeLineMode(maxDurationMs)
        )
    }

    /**
     * Drops changes whose fromUser flag is false, so progress set in code never reaches the
     * callback.
     */
    private class ProgressListener(private val onProgress: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) onProgress(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * The masks or colour filters of the effects list.
     */
    class CameraEffectsAdapter(
        private val onEffectClicked: (CheckableArEffect) -> Unit
    ) : ListAdapter<CheckableArEffect, CameraEffectsAdapter.EffectViewHolder>(EFFECTS_DIFF) {

        /** Loads each effect's preview; while null, previews are not loaded. */
        var imageLoader: ImageLoader? = null

        /**
         * True when an effect other than "none" (the first entry) is checked.
         */
        fun isArEffectChecked(): Boolean = currentList.drop(1).any { it.checked }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder =
            EffectViewHolder(ItemCameraEffectBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
            holder.onBind(getItem(position))
        }

        /**
         * Declared inner so that binding can read the adapter's current imageLoader and
         * onEffectClicked.
         */
        inner class EffectViewHolder(binding: ItemCameraEffectBinding) :
            AbstractViewHolder<CheckableArEffect>(binding.root) {

            /**
             * The item layout's root must be a CheckableArEffectView, and it must contain
             * effectImageView; otherwise the cast or the !! throws when a holder is created.
             */
            private val effectView = binding.root as CheckableArEffectView
            private val imageView = effectView.findViewById<ImageView>(CoreR.id.effectImageView)!!

            init {
                // The listener is set once per holder and reads the tag at click time. A recycled
                // holder therefore reports the effect bound last, and an untagged view reports
                // nothing.
                effectView.setOneFirePerIntervalClickListener {
                    (it.tag as? CheckableArEffect)?.let(onEffectClicked)
                }
            }

            override fun onBind(data: CheckableArEffect) {
                effectView.effect = data
                // The tag is what the click listener reads, so it must be set in every bind along
                // with the effect.
                effectView.tag = data
                // With no loader set, no preview load starts for this row.
                imageLoader?.loadThumbnail(
                    imageView,
                    data.previewUri(),
                    CoreR.drawable.bg_effect_placeholder,
                    CoreR.drawable.bg_effect_error
                )
            }
        }
    }

    private companion object {
        /**
         * A Float, so that progress / PROGRESS_MAX is float division: 75 gives 0.75f, where
         * integer division would give 0.
         */
        const val PROGRESS_MAX = 100f

        /**
         * Rows are matched by their effect's name, and their contents by full equality. A change
         * in the checked flag alone therefore rebinds the row in place.
         */
        val EFFECTS_DIFF = object : DiffUtil.ItemCallback<CheckableArEffect>() {
            override fun areItemsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect): Boolean =
                oldItem.arEffect.name == newItem.arEffect.name

            override fun areContentsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect): Boolean =
                oldItem == newItem
        }
    }
}
