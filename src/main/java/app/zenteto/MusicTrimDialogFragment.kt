/*
 * Runs a bottom-sheet dialog where the user trims the selected music or voice effect, sets its
 * fade-in and fade-out durations and its volume, and hears the result. An activity-scoped
 * ZenteToViewModel holds the shared state. The fragment observes the selected effect, start
 * offset, trim range and fade state from it, and sends trimmer gestures and seekbar changes back
 * to it. editMusicPlayer follows the lifecycle: it starts in onStart, pauses and resets in onStop,
 * and is released in onDismiss. binding exists only between onCreateView and onDestroyView, and
 * requireBinding throws outside that window.
 */
package app.zenteto

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import app.resource.ColorResources
import app.resource.StringResources
import app.ui.binding.TrimmerPanelBinding
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.extendedName
import com.google.android.material.R as sdkR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import widget.SeekBarChangeListener
import z4.ZenteToViewModel

class MusicTrimDialogFragment : BottomSheetDialogFragment() {

    /**
     * The view model is scoped to the activity, so the trim state is shared with the activity and
     * anything else in it that asks for the same view model.
     */
    private val viewModel by viewModel<ZenteToViewModel>(ownerProducer = { requireActivity() })
    /**
     * Pressing either trim handle pauses playback and releasing it restarts playback. Every range
     * change is forwarded whatever isFinal says, so the view model follows the drag live.
     */
    private val trimmerListener = object : MediaTrimmerView.OnTrimmerChangeListener {
        override fun onRangeChanged(range: Range<Float>, isFinal: Boolean) {
            viewModel.setContentRange(range)
        }

        override fun onRightPointerDown() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onLeftPointerUp() {
            viewModel.editMusicPlayer.start()
        }

        override fun onLeftPointerDown() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onRightPointerUp() {
            viewModel.editMusicPlayer.start()
        }
    }

    /**
     * Dragging the cursor pauses playback, moving it seeks, and releasing it restarts playback.
     * The offset reported when the cursor is drawn becomes the view model's start offset.
     */
    private val trimmerCursorListener = object : MediaTrimmerView.OnTrimmerCursorChangeListener {

        override fun onCursorUp() {
            viewModel.editMusicPlayer.start()
        }

        override fun onCursorChanged(playhead: Float) {
            viewModel.seekTrimmer(playhead)
        }

        override fun onCursorDrawn(offset: Float) {
            viewModel.setStartOffset(offset)
        }

        override fun onCursorDown() {
            viewModel.editMusicPlayer.pause()
        }
    }

    /**
     * Null emissions are ignored. The range comes from the effect only while the trimmer has no
     * range applied, so later effect updates never overwrite the user's handles.
     */
    private val effectObserver = Observer<EditorMusicEffect?> { effect ->
        if (effect != null) {
            val binding = requireBinding
            with(binding) {
                hintText.text = effect.extendedName
                if (trimmerView.isRangeApplied().not()) {
                    updateRange(effect)
                }

                // The player is rebuilt only when the play URI or equalizer filter graph differs
                // from the previously seen effect. Before the first emission currentEffect is
                // null, so both sides compare against null.
                if (currentEffect?.playUri != effect.playUri ||
                    currentEffect?.equalizerEffect?.filterGraph != effect.equalizerEffect?.filterGraph
                ) {
                    restartPlayer(effect)
                }

                if (effect.waveData != null) {
                    updateWaveform(effect)
                }

                // This assignment comes last so that the comparisons above see the previous
                // effect, not this one.
                currentEffect = effect
            }
        }
    }
    private var binding: TrimmerPanelBinding? = null
    private val requireBinding: TrimmerPanelBinding
        get() = binding!!

    private var currentEffect: EditorMusicEffect? = null

    /**
     * Turns source milliseconds into trimmer ratios. For example, startOnSourceMs 30000,
     * normal-speed duration 60000 and source 120000 give the range 0.25 to 0.75, and the view
     * model's minimum trim ratio is passed along with it.
     */
    private fun updateRange(effect: EditorMusicEffect) {
        val endSourceMs = effect.startOnSourceMs + effect.normalSpeedEffectDurationMs
        requireBinding.trimmerView.apply {
            setTrimProgress(
                viewModel.getMinTrimRatio(),
                Range(
                    effect.startOnSourceMs / effect.sourceDurationMs.toFloat(),
                    (endSourceMs / effect.sourceDurationMs.toFloat())
                )
            )
        }
    }

    private fun updateWaveform(effect: EditorMusicEffect) {
        requireBinding.trimmerView.apply {
            setSoundData(effect.waveData, effect.sourceDurationMs)
            // Voice effects get their own trimmer background, and every other type uses the music
            // background.
            val bgColorRes = if (effect.type == MusicEffectType.VOICE) {
                ColorResources.voiceTrimmerBackground
            } else {
                ColorResources.musicTrimmerBackground
            }
            setCustomBackground(bgColorRes)
        }
    }

    private fun formatTime(millis: Long): String {
        return viewModel.trimmerDurationFormatter.format(millis)
    }

    /**
     * All four observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
     * and never touch a cleared binding.
     */
    private fun observeData() {
        val binding = requireBinding
        viewModel.getSelectedEffectData().observe(viewLifecycleOwner, effectObserver)
        viewModel.getStartOffsetLive().nonNull().observe(viewLifecycleOwner) { offsetMs ->
            binding.startTimeText.text = formatTime(offsetMs)
        }
        // The label shows the range length. For example, a range of 5000..20000 shows 15000 ms
        // formatted.
        viewModel.getTrimRangeLive().nonNull().observe(viewLifecycleOwner) { mediaRange ->
            binding.trackNameText.text = formatTime(mediaRange.endInclusive - mediaRange.start)
            updateTrimmerPosition(mediaRange)
        }
        // artistText shows the fade-out duration and endTimeText shows the fade-in duration, the
        // same pairing bindFadeControls uses. Setting seekbar progress here also fires the seekbar
        // listeners.
        viewModel.fadeStateLive.nonNull().observe(viewLifecycleOwner) { config ->
            with(config.fadeEffect) {
                requireBinding.artistText.text = getString(
                    StringResources.fadeDurationSeconds,
                    CoreTimeUtils.milli2sec(fadeOutDurationMs).toFloat()
                )
                requireBinding.endTimeText.text = getString(
                    StringResources.fadeDurationSeconds,
                    CoreTimeUtils.milli2sec(fadeInDurationMs).toFloat()
                )
            }
            setProgressMax(config.playbackDuration)
            // A volume of 0.8 becomes a progress of 80, which matches the 0..100 scale of
            // volumeSeekBar.
            val volume = (config.volume * 100).toInt()
            requireBinding.volumeSeekBar.progress = volume
            requireBinding.volumeText.text = getString(StringResources.volumePercent, volume)
            requireBinding.trimmerView.setTrimmerData(config)
        }
    }

    /**
     * Outside touches don't cancel the dialog. Once the dialog shows, its sheet is made
     * non-hideable, so swiping down cannot hide it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(false)
            setOnShowListener { dialogInterface: DialogInterface ->
                val bottomSheet: View? = findViewById(sdkR.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    val sheetBehavior = BottomSheetBehavior.from(bottomSheet)
                    sheetBehavior.isHideable = false
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val ctx = activity
        val window = requireContext()
        // Resolves the trimmer style from the theme attribute, and the inflater clone below wraps
        // it in a themed context.
        val resId = window.getResIdFromAttr(R.attr.zenteToTrimViewStyle)

        // Create cloned inflater to use specific style.
        val inflaterClone =
            inflater.cloneInContext(ContextThemeWrapper(ctx, resId))

        // Inflate the layout with the styled inflater so the style's attributes apply
        val binding = TrimmerPanelBinding.inflate(inflaterClone, container, false)
        this.binding = binding

        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Dismissal is where the player is released and any view-model processing is cancelled,
     * whether the user confirmed or closed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.editMusicPlayer.release()
        viewModel.cancelProcessing()
    }

    override fun onStart() {
        super.onStart()
        viewModel.editMusicPlayer.start()
        // Each reported playback position is turned into a ratio by the view model and moves the
        // trimmer's playhead.
        viewModel.editMusicPlayer.requestCurrentPositionUpdates { position: Long ->
            requireBinding.trimmerView.setPlayerPositionRatio(
                viewModel.getPositionProgress(
                    position
                )
            )
        }
    }

    /**
     * Reset follows pause, and onStart starts the player again when the dialog returns to the
     * foreground.
     */
    override fun onStop() {
        super.onStop()
        viewModel.editMusicPlayer.pause()
        viewModel.editMusicPlayer.reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = requireBinding
        with(binding) {
            closeIcon.setOneFirePerIntervalClickListener { dismiss() }
            confirmText.setOneFirePerIntervalClickListener {
                // The range is checked before it is applied. The observer is removed first so that
                // effect updates caused by applying the range don't reach effectObserver and
                // restart the player.
                val rangeProgress = trimmerView.getRangePositionsProgress()
                if (viewModel.isTrimRangeValid(rangeProgress)) {
                    viewModel.getSelectedEffectData().removeObserver(effectObserver)
                    viewModel.applyTrimRange(rangeProgress)
                    viewModel.editMusicPlayer.pause()
                    dismiss()
                } else {
                    // A rejected range shows the minimum length in seconds. For example, a
                    // minAudioDurationMs of 2000 shows 2.0.
                    Toast.makeText(
                        requireContext(),
                        getString(
                            StringResources.trimTooShortMessage,
                            viewModel.zenteToConfig.minAudioDurationMs / 1000f
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            controlsGroup.isVisible = false
            trimmerView.setOnTrimmerChangeListener(trimmerListener)
            trimmerView.setOnTrimmerCursorChangeListener(trimmerCursorListener)
        }
        // Fade controls are seeded from the current effect before the observers attach, and the
        // observers then overwrite them with live state.
        bindFadeControls() // Initialize the controls for the fading effect
        observeData()
    }

    private fun updateTrimmerPosition(mediaRange: LongRange) {
        val binding = requireBinding
        // Mode 1 shows the range start, mode 2 the range end
        val seek = when (binding.trimmerView.getMode()) {
            1 -> mediaRange.start
            2 -> mediaRange.endInclusive
            else -> null
        }
        val text = seek?.let { formatTime(it) }
        with(binding) {
            // Positions the trimmer's time label relative to the track name label's vertical
            // offset inside the trimmer.
            trimmerView.setTrimmerPositionCoordinates(trackNameText.y - trimmerView.y)
            trimmerView.setTrimmerPositionText(text)
        }
    }

    /**
     * Binds the seekbars that control the fade-in/fade-out durations and the track volume
     */
    private fun bindFadeControls() {
        with(requireBinding) {
            // Initial values are set only if an effect is already selected. The listeners below
            // are attached either way.
            viewModel.getSelectedEffectData().value?.run {
                volumeSeekBar.max =
                    100
                volumeSeekBar.progress = (volume * 100).toInt() // -> to percents

                // Each fade can take at most half the effect. For example, a 10000 ms effect
                // allows up to 5000 ms of fade-in and 5000 ms of fade-out.
                startSeekBar.max =
                    (effectDurationMs / 2).toInt()
                startSeekBar.progress = fadeEffect.fadeInDurationMs.toInt()
                endSeekBar.max =
                    (effectDurationMs / 2).toInt()
                endSeekBar.progress = fadeEffect.fadeOutDurationMs.toInt()

                val startSec = CoreTimeUtils.milli2sec(fadeEffect.fadeInDurationMs)
                endTimeText.text =
                    getString(StringResources.fadeDurationSeconds, startSec.toFloat())
                val endSec = CoreTimeUtils.milli2sec(fadeEffect.fadeOutDurationMs)
                artistText.text =
                    getString(StringResources.fadeDurationSeconds, endSec.toFloat())
            }
            // These listeners ignore fromUser, so progress set from code, as in the fade-state
            // observer, is also pushed back to the view model.
            startSeekBar.setOnSeekBarChangeListener(object : SeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    viewModel.setFadeIn(progress)
                }
            })
            endSeekBar.setOnSeekBarChangeListener(object : SeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    viewModel.setFadeOut(progress)
                }
            })
            volumeSeekBar.setOnSeekBarChangeListener(object : SeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Progress 0..100 maps back to a volume of 0..1, so 80 becomes 0.8.
                    viewModel.setTrackVolume(progress / 100f)
                }
            })
        }
    }

    /**
     * Pauses the player, releases it if it still reports playing, and prepares it for the new
     * effect with the application context. When the user already has a range, that range and the
     * playhead are pushed again so the new player respects them before it starts.
     */
    private fun restartPlayer(effect: EditorMusicEffect) {
        viewModel.editMusicPlayer.apply {
            pause()
            if (isPlaying()) {
                release()
            }
            prepare(requireContext().applicationContext, effect)
            if (requireBinding.trimmerView.isRangeApplied()) {
                viewModel.setContentRange(requireBinding.trimmerView.getRangePositionsProgress())
                viewModel.seekTrimmer(requireBinding.trimmerView.getPlayerPositionProgress())
            }
            start()
        }
    }

    /**
     * Called on every fade-state update, so both fade limits follow half of the current playback
     * duration.
     */
    private fun setProgressMax(value: Long) {
        requireBinding.apply {
            startSeekBar.max = (value / 2).toInt()
            endSeekBar.max = (value / 2).toInt()
        }
    }

    companion object {
        fun create(): MusicTrimDialogFragment {
            return MusicTrimDialogFragment()
        }
    }
}
