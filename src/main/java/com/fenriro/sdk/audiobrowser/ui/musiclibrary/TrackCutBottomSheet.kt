/*
 * Shows a bottom-sheet dialog where the user picks a time window of one music track, previews it
 * and hands the cut track back to the host. The track, raw sound data and video length come from a
 * parcelable in the fragment arguments. The parent fragment or the host context is looked up in
 * onAttach as both the track handler and the dismiss listener. Once TrackCutView reports its
 * measured width, the view model builds sound-wave data for it; selecting a range starts preview
 * playback of that range, and scrolling stops it. Apply copies the view model's start and end
 * timestamps into the track data, passes it to the handler and dismisses.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentTrackCutBottomSheetBinding
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.TrackCutViewModel
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class TrackCutBottomSheet : BottomSheetDialogFragment(), TrackCutView.OnTimeChangeListener,
    TrackCutView.OnLayoutListener {
    private var mDismissListener: DismissListener? = null
    private val trackCutViewModel by viewModel<TrackCutViewModel>()
    private val imageLoader by inject<ImageLoader> {
        parametersOf(requireActivity().baseContext)
    }
    private var trackDataHandler: OnMusicTrackHandler? = null
    private var _binding: FragmentTrackCutBottomSheetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    interface DismissListener {
        fun onTrackCutDismiss()
    }

    /**
     * Read lazily on first use without synchronization. It throws if newInstance was bypassed and
     * the arguments hold no parcelable under BUNDLE_KEY.
     */
    private val args: TrackCutArgs
            by lazy(mode = LazyThreadSafetyMode.NONE) {
                requireArguments().getParcelable<TrackCutArgs>(BUNDLE_KEY)
                    ?: throw IllegalArgumentException("'parcelable' data must be set!")
            }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val parent = parentFragment
        // The parent fragment takes priority over the host context. If neither implements the
        // interface, the handler stays null, and Apply then only dismisses.
        trackDataHandler = when {
            parent is OnMusicTrackHandler -> parent

            this.context is OnMusicTrackHandler -> this.context as OnMusicTrackHandler

            this.context == null -> {
                Log.wtf(javaClass.simpleName, "Fragment not attached to host")

                null
            }
            else -> {
                Log.wtf(
                    javaClass.simpleName,
                    "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback"
                )

                null
            }
        }

        // Uses the same lookup order as the handler. The else branch logs a different message
        // depending on whether a context exists, and the listener stays null.
        mDismissListener = when {
            parent is DismissListener -> parent
            this.context is DismissListener -> this.context as DismissListener
            else -> {
                this.context?.run {
                    Log.wtf(
                        this@TrackCutBottomSheet.javaClass.simpleName,
                        "Can not get ${DismissListener::class.java.simpleName} callback"
                    )
                } ?: run {
                    Log.wtf(
                        javaClass.simpleName,
                        "Fragment not attached to host"
                    )
                }
                null
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // newInstance turns cancelling off, so this override is what lets Back close the sheet.
        // Going through dismiss still reaches onDismiss and notifies the listener.
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must be inflated before initViews, which reads the binding and the arguments.
        _binding = FragmentTrackCutBottomSheetBinding.inflate(inflater, container, false)

        initViews()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not hold a destroyed view hierarchy.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the host callbacks set in onAttach so they are not used after detachment.
        trackDataHandler = null
        mDismissListener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every way the sheet closes: the close button, Apply and Back.
        mDismissListener?.onTrackCutDismiss()
    }

    override fun onResume() {
        super.onResume()
        trackCutViewModel.resumePlayback()
    }

    override fun onStop() {
        super.onStop()
        trackCutViewModel.stopPlayback()
    }

    override fun onTimeSelected(startMs: Long, endMs: Long) {
        // The view model receives a start and a length rather than an end; for example, 5000 to
        // 20000 ms gives a 15000 ms preview starting at 5000.
        trackCutViewModel.startPlayback(args.track, startMs, endMs - startMs)
    }

    override fun onTimelineScrolled(timestampMs: Long) {
        // Preview playback stops while the timeline moves, and the start label follows the
        // scrolled timestamp.
        trackCutViewModel.stopPlayback()
        with(binding) {
            timeStart.text = trackCutViewModel.durationFormatter.format(timestampMs)
        }
    }

    override fun onViewCalculated(width: Int) {
        // The wave is computed for the pixel width the view just measured, so it can only start
        // once layout has happened.
        trackCutViewModel.getSoundWave(args.soundRawData, width, args.track.durationMs)
        trackCutViewModel.waveBlocks.observe(viewLifecycleOwner) { waveData ->
            binding.trackCutView.setSoundWave(waveData)
        }
    }

    private fun initViews() {
        with(binding) {
            trackTitle.text = args.track.title
            trackSubtitle.text = args.track.subtitle
            trackCutClose.setOneFirePerIntervalClickListener {
                dismiss()
            }
            trackCutApply.setOneFirePerIntervalClickListener {

                applyTrack(args.track)
            }
            // load artwork's image
            imageLoader.loadImage(
                view = trackCover,
                uri = Uri.parse("${args.track.imageUrl}?w=256&h=256"),
                placeholderRes = R.drawable.bg_music_library_track_placeholder,
                errorPlaceholderRes = R.drawable.ic_music_library_track_default,
                cornerRadiusPx = resources.getDimensionPixelSize(R.dimen.music_library_track_image_rounding)
            )

            trackDuration.text = String.format(
                getString(com.fenriro.sdk.core.ui.R.string.track_cut_duration_format),
                trackCutViewModel.durationFormatter.format(args.track.durationMs)
            )

            trackCutViewModel.trackCurrentPosition.observe(viewLifecycleOwner) { timestamp ->
                trackCutView.setPlaybackPosition(timestamp)
            }
            // Passes both the track length and the video length to the cut view before the
            // listeners are attached.
            trackCutView.setDurations(args.track.durationMs, args.videoDurationMs)
            trackCutView.setTimeChangeListener(this@TrackCutBottomSheet)
            trackCutView.setLayoutListener(this@TrackCutBottomSheet)
        }
    }

    private fun applyTrack(track: MusicLibraryTrack) {
        // Uses the view model's current start and end timestamps as the cut bounds, overriding
        // those in the converted track data.
        trackDataHandler?.handleMusicTrack(
            track.toTrackData().copy(
                fromMs = trackCutViewModel.startPlaybackTimestamp,
                toMs = trackCutViewModel.endPlaybackTimestamp
            )
        )

        dismiss()
    }

    companion object {
        const val TAG = "TrackCutBottomSheet"

        private const val BUNDLE_KEY = "EXTRA_TRACK_CUT_ARGS"

        @JvmStatic
        internal fun newInstance(args: TrackCutArgs) = TrackCutBottomSheet().apply {
            arguments = bundleOf(BUNDLE_KEY to args)
            isCancelable = false
        }
    }
}
