/*
 * Shows a bottom sheet where the user picks a countdown timer entry and, in video mode, a
 * requested clip length on a timeline bounded by the view model's minimum chunk and maximum total
 * durations, then starts a countdown recording once the sheet is dismissed. onViewCreated fills
 * the picker, sets visibility and timeline bounds, sets the max label, wires the start button, and
 * pushes the already recorded duration into the timeline. The min and current duration labels are
 * moved to sit over matching timeline positions, either at once or after the next layout pass. All
 * of this runs against the activity-scoped CameraViewModel.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.databinding.FragmentHandsFreeBinding
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView
import com.fenriro.sdk.cameraui.ui.widget.VideoDurationTimeline
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.qualifier.named
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Bottom sheet dialog to record video using hands-free timeline
 */
class HandsFreeDialog : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "HandsFreeDialog"
        fun newInstance() = HandsFreeDialog()
    }

    private var _binding: FragmentHandsFreeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding: FragmentHandsFreeBinding
        get() = _binding!!

    /**
     * Resolved on first use; the qualifier keeps timeline labels on a different formatter from the
     * timer entries.
     */
    private val timelineDurationFormatter: DurationFormatter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // DurationFormatter for timeline labels
        getKoin().get(qualifier = named("handsFreeTimelineDurationFormatter"))
    }

    private val timerDurationFormatter: DurationFormatter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // DurationFormatter for timer
        getKoin().get(qualifier = named("handsFreeTimerDurationFormatter"))
    }

    /**
     * Scoped to the hosting activity, so the sheet reads and changes the same recording state as
     * the camera screen.
     */
    private val cameraViewModel: CameraViewModel by sharedViewModel()

    private fun initDialogType() {
        // peekContent reads the event without consuming it; a null value counts as non-video,
        // leaving only the timer picker visible.
        val videoCameraMode = cameraViewModel.cameraRecordMode.value?.peekContent() == RecordMode.Video
        binding.handsFreeTimelineGroup.isVisible = videoCameraMode
        binding.handsFreeTimelineCurrentDuration.isVisible = videoCameraMode
        binding.handsFreeTimelineMinDuration.isVisible = videoCameraMode
    }

    private fun initStartButton() {
        binding.handsFreeRecordButton.setOneFirePerIntervalClickListener {
            val currentDurationMs = cameraViewModel.videoRecordingTimeline.recordedDurationMs()
            // Recording may start only if a full minimum chunk still fits, e.g. max 60000, min
            // 5000: recorded 55000 passes, 55001 shows the snackbar.
            val isTimeAvailable =
                currentDurationMs <= binding.handsFreeTimeline.maxDurationMs - binding.handsFreeTimeline.minDurationMs

            if (isTimeAvailable) {
                dismiss()
                // Read into a local before posting, because the posted block may run after
                // onDestroyView has cleared the binding.
                val durationMs = binding.handsFreeTimeline.requestedDurationMs
                // Start recording in a separate message posted after dismissing the dialog
                handler.post {
                    cameraViewModel.sendStartRecordingWithCountdown(durationMs)
                }
            } else {
                // Anchored to the dialog's own window so the message appears over the sheet; it
                // states the total limit in seconds.
                dialog?.window?.decorView?.let { decorView -> showSnackbar(
                    decorView,
                    binding.snackbarAnchor,
                    getString(
                        R.string.err_no_time_left,
                        TimeUnit.MILLISECONDS.toSeconds(cameraViewModel.maxRecordedTotalVideoDurationsMs).toFloat()
                    )
                ) }
            }
        }
    }

    private fun initTimeLabels() {
        binding.handsFreeTimelineMaxDuration.text =
            timelineDurationFormatter.format(binding.handsFreeTimeline.maxDurationMs)
    }

    private fun initTimeline() = with(binding.handsFreeTimeline) {
        // Every drag of the requested duration moves and relabels the current-duration label.
        onActionCallback = (object : VideoDurationTimeline.ActionCallback {
            override fun onRequestedDurationChanged(durationMs: Long) {
                updatePositionLabel(durationMs)
            }
        })
        // Bounds must be set before initTimeLabels and setRecordedDuration, which both read them.
        minDurationMs = cameraViewModel.minRecordedChunkVideoDurationMs
        maxDurationMs = cameraViewModel.maxRecordedTotalVideoDurationsMs
    }

    private fun initTimer() {
        // Each timer entry becomes an inflated TextView carrying the entry in its tag; the tag
        // maps a selection back to its entry and lets setSelectedByTag find the view.
        binding.handsFreeTimerItemsParent.setItems(cameraViewModel.timerStateProvider.timerStates.map { entry ->
            (requireContext().layoutInflater.inflate(
                R.layout.item_timer_entry,
                binding.handsFreeTimerItemsParent,
                false
            ) as TextView).apply {
                tag = entry
                text = timerDurationFormatter.format(entry.durationMs)
            }
        })
        binding.handsFreeTimerItemsParent.clipToOutline = true
        binding.handsFreeTimerItemsParent.changeCallback = (object : ItemPickerView.ActionCallback {
            override fun onSelectionChanged(view: View) {
                // The cast holds because every child was built with a TimerEntry tag in initTimer.
                val entry = view.tag as TimerEntry
                cameraViewModel.setTimerState(entry)
            }
        })
    }

    private fun observeData() {
        // Selection follows the view model, so a pick made through setTimerState returns here to
        // move the highlight.
        cameraViewModel.timerStateData.nonNull().observe(viewLifecycleOwner) {
            binding.handsFreeTimerItemsParent.setSelectedByTag(it)
        }
        // Read once when the view is created, not observed.
        setRecordedDuration(cameraViewModel.videoRecordingTimeline.recordedDurationMs())
    }

    private val handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHandsFreeBinding.inflate(inflater, container, false /* attachToParent */)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every teardown of the view, whether the sheet closed by the start button or
        // otherwise.
        cameraViewModel.resetState()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Runs after onViewCreated; if the label isn't laid out yet, the update waits for its
        // layout pass.
        updatePositionLabel(binding.handsFreeTimeline.requestedDurationMs)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initDialogType sets the group visibility that setRecordedDuration reads,
        // and initTimeline sets bounds before the labels use them.
        initTimer()
        initDialogType()
        initTimeline()
        initTimeLabels()
        initStartButton()

        observeData()
    }

    private fun setRecordedDuration(recordedDurationMs: Long) {
        val maxAvailableRecordedDurationMs =
            binding.handsFreeTimeline.maxDurationMs - binding.handsFreeTimeline.minDurationMs

        val isTimeAvailable = recordedDurationMs <= maxAvailableRecordedDurationMs
        // With no room left the timeline is disabled and both labels hidden; the button only looks
        // inactive, and its click repeats the check.
        binding.handsFreeTimeline.isEnabled = isTimeAvailable

        binding.handsFreeRecordButton.isActivated = isTimeAvailable
        binding.handsFreeTimelineCurrentDuration.isVisible =
            binding.handsFreeTimelineGroup.isVisible && isTimeAvailable

        binding.handsFreeTimelineMinDuration.isVisible =
            binding.handsFreeTimelineGroup.isVisible && isTimeAvailable

        binding.handsFreeTimeline.recordedDurationMs = recordedDurationMs

        // Shows the larger of the minimum chunk and what is recorded, e.g. min 5000 and recorded
        // 12000 show 12000.
        binding.handsFreeTimelineMinDuration.text =
            timelineDurationFormatter.format(max(binding.handsFreeTimeline.minDurationMs, recordedDurationMs))

        with(binding.handsFreeTimeline) {
            fun updateMinDurationLabel() {
                getHitRect(timelineRect)
                val labelWidth = binding.handsFreeTimelineMinDuration.width.toFloat()
                val timelineRelativePosition =
                    durationToPosition(max(minDurationMs, recordedDurationMs) - binding.handsFreeTimeline.minDurationMs)
                // Centres the label on that point, then clamps it inside the timeline, e.g. left
                // 100, label width 40, offset 0 gives 80, clamped to 100.
                val positionX = (timelineRect.left - labelWidth / 2 + timelineRelativePosition).coerceIn(
                    timelineRect.left.toFloat(),
                    timelineRect.right.toFloat() - labelWidth
                )
                binding.handsFreeTimelineMinDuration.x = positionX
            }
            // Only then are the hit rect and label width current.
            if (isLaidOut && !isLayoutRequested) {
                // This will call synchronously if view already laid out
                updateMinDurationLabel()
            } else {
                // Fallback for the case we have just attached view to window, but not laid it out yet
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                        // Removed before updating so the listener fires once and repeated calls
                        // don't stack listeners.
                        v.removeOnLayoutChangeListener(this)
                        updateMinDurationLabel()
                    }
                })
            }
        }
    }

    /**
     * Scratch rect shared by both label updaters, refilled by getHitRect on each use.
     */
    private val timelineRect = Rect()

    private fun updatePositionLabel(durationMs: Long) {
        // In non-video mode the timeline is hidden and there is nothing to place.
        if (!binding.handsFreeTimelineGroup.isVisible) return

        binding.handsFreeTimelineCurrentDuration.text = timelineDurationFormatter.format(durationMs)

        with(binding.handsFreeTimelineCurrentDuration) {
            fun updateCurrentDurationLabel() {
                binding.handsFreeTimeline.getHitRect(timelineRect)
                // An empty hit rect means no geometry yet; the next duration change or layout
                // retries.
                if (timelineRect.isEmpty) {
                    // The view isn't laid out yet
                    return
                }
                // If the timeline is available then update current duration label
                val labelWidth = binding.handsFreeTimelineCurrentDuration.width.toFloat()
                val timelineRelativePosition =
                    binding.handsFreeTimeline.durationToPosition(durationMs - binding.handsFreeTimeline.minDurationMs)
                val positionX = (timelineRect.left - labelWidth / 2 + timelineRelativePosition).coerceIn(
                    timelineRect.left.toFloat(),
                    timelineRect.right.toFloat() - labelWidth
                )
                binding.handsFreeTimelineCurrentDuration.x = positionX

                with(binding.handsFreeTimelineMinDuration) {
                    // Fades the min label by the gap between its right edge and the current
                    // label's left edge, over its width, e.g. min x 100, width 40, current at 160
                    // gives 0.5.
                    alpha = if (binding.handsFreeTimelineCurrentDuration.isVisible) {
                        (positionX - x - width) / width
                    } else {
                        1.0f
                    }
                }

                with(binding.handsFreeTimelineMaxDuration) {
                    // Same fade for the max label, using the gap between the current label's right
                    // edge and the max label's left edge.
                    alpha = if (binding.handsFreeTimelineCurrentDuration.isVisible) {
                        (x - positionX - binding.handsFreeTimelineCurrentDuration.width) / width
                    } else {
                        1.0f
                    }
                }
            }

            // Here readiness is checked on the current-duration label itself, whose width the
            // placement uses.
            if (isLaidOut && !isLayoutRequested) {
                updateCurrentDurationLabel()
            } else {
                // Fallback for the case we have just attached view to window, but not laid it out yet
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                        v.removeOnLayoutChangeListener(this)
                        updateCurrentDurationLabel()
                    }
                })
            }
        }
    }
}
