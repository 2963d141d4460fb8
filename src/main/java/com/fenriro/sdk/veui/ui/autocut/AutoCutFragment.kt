/*
 * Runs the auto-cut screen: it takes the video ranges passed in the arguments, hands them to a
 * view model shared with the activity, and redraws the screen for each loading, error, presenting
 * or restoring state that the view model emits. While loading, it animates a thumbnail preview and
 * shows the processing progress. Tapping a theme in a horizontal list applies that theme. Done
 * either goes back, when the screen was opened from the editor, or passes the videos to the host
 * through a callback. The view model gets its videos in onCreate and the preview surface holder in
 * onViewCreated, and it releases that holder in onDestroyView. Every view access goes through the
 * binding, which exists only between onCreateView and onDestroyView.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.ext.addSystemWindowMargins
import com.fenriro.sdk.core.ui.ext.doOnApplyWindowInsets
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.stopIfRunning
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAutocutBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.ui.PlayState
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import com.fenriro.sdk.core.domain.ImageLoader

/**
 * Also receives the progress dialog's back and cancel actions, because that dialog is shown as a
 * child fragment of this one.
 */
class AutoCutFragment : Fragment(), AutoCutProgressDialog.Callback {

    /**
     * Found in onAttach and called only when Done is pressed on a screen that was not opened from
     * the editor.
     */
    interface OnActionCallback {
        fun onAutoCutOpenEditor(videos: List<VideoRecordRange>)
    }

    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments of the same
     * activity see the same state.
     */
    private val viewModel: AutoCutViewModel by sharedViewModel()
    /**
     * Non-null only from onCreateView until onDestroyView clears it.
     */
    private var binding: FragmentAutocutBinding? = null
    private var actionCallback: OnActionCallback? = null
    /**
     * Collects the progress text. It is started on each Loading state and cancelled on any other
     * state and in onDestroyView.
     */
    private var processingProgressJob: Job? = null
    /**
     * Created by animateImageView, then stopped and cleared on the Error state and in
     * onDestroyView.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * It is lazy, so it is first built in setupViews, by which time imageLoader can be injected. A
     * tapped theme goes straight to applyThemeWithMusic.
     */
    private val themesAdapter by lazy {
        AutoCutThemeAdapter(
            viewModel::applyThemeWithMusic,
            imageLoader
        )
    }
    /**
     * Injected with this fragment as its parameter.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this) }
    /**
     * Read from the arguments in onCreate and false when the argument is missing. It decides how
     * Done behaves and whether the warning subtitle is hidden.
     */
    private var isOpenedFromEditor = false

    companion object {
        const val TAG = "AutoCut"
        private const val ARG_VIDEO_LIST = "videoList"
        private const val ARG_OPEN_FROM_EDITOR = "isOpenFromEditor"

        fun newInstance(videos: VideoRangeList, isOpenFromEditor: Boolean) =
            AutoCutFragment().apply {
                // The video list has to survive as a Parcelable, because onCreate reads it back
                // with getParcelable and throws if it is missing.
                arguments = bundleOf(ARG_VIDEO_LIST to videos, ARG_OPEN_FROM_EDITOR to isOpenFromEditor)
            }
    }

    private fun applySystemInsets(v: View) {
        // The preview gets margins from the system insets. This callback reaches for the binding,
        // so it must only fire while the view exists.
        v.doOnApplyWindowInsets { inset ->
            val binding = requireNotNullBinding()
            binding.autocutVideoPreview.addSystemWindowMargins(inset)
        }
    }

    /**
     * Plays four infinite animators together on the same preview: a full turn every 1300 ms, a
     * shrink from 1.0 to 0.4 scale and back over 650 ms each way, and a fade to transparent and
     * back in the same 650 ms cycles.
     */
    private fun animateImageView() {
        animatorSet = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(
            requireNotNullBinding().imagePreview,
            View.ROTATION,
            0f,
            360f
        ).apply {
            duration = 650L * 2
            interpolator = LinearInterpolator()
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
        }

        val animatorScaleXDown = ObjectAnimator.ofFloat(
            requireNotNullBinding().imagePreview,
            View.SCALE_X,
            1.0f,
            0.4f
        ).apply {
            duration = 650L
            interpolator = LinearInterpolator()
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }

        val animatorScaleYDown = ObjectAnimator.ofFloat(
            requireNotNullBinding().imagePreview,
            View.SCALE_Y,
            1.0f,
            0.4f
        ).apply {
            duration = 650L
            interpolator = LinearInterpolator()
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            // With no second video the listener is not added, and the preview keeps showing the
            // first thumbnail.
            viewModel.secondVideoUri?.let { secondVideoUri ->
                addListener(object : Animator.AnimatorListener {
                    private var i = 0
                    private var isInitialImage = true
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    // REVERSE repeats come every 650 ms and alternate between the smallest and the
                    // full size, and the swap happens only on even counts. Count 0 comes at 650
                    // ms, at scale 0.4 and alpha 0, and shows the second video. Count 1 comes at
                    // 1300 ms, at full size, and changes nothing. Count 2 comes at 1950 ms, small
                    // again, and switches back to the first. So each swap happens while the image
                    // is small and faded.
                    override fun onAnimationRepeat(animation: Animator) {
                        if ((i % 2) == 0) {
                            if (isInitialImage) {
                                imageLoader.loadThumbnail(
                                    requireNotNullBinding().imagePreview,
                                    secondVideoUri
                                )
                                isInitialImage = false
                            } else {
                                imageLoader.loadThumbnail(
                                    requireNotNullBinding().imagePreview,
                                    viewModel.firstVideoUri
                                )
                                isInitialImage = true
                            }
                        }
                        i++
                    }
                })
            }
        }

        val animatorImaveVisible = ObjectAnimator.ofFloat(
            requireNotNullBinding().imagePreview,
            View.ALPHA,
            1.0f,
            0.0f
        ).apply {
            duration = 650L
            interpolator = AccelerateInterpolator()
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }
        // The first thumbnail is loaded before the animation starts, so the preview is never
        // empty.
        imageLoader.loadThumbnail(
            requireNotNullBinding().imagePreview,
            viewModel.firstVideoUri
        )
        animatorSet?.playTogether(
            animator,
            animatorScaleXDown,
            animatorScaleYDown,
            animatorImaveVisible
        )
        animatorSet?.start()
    }

    private fun cancelAnimatedProgress() {
        processingProgressJob?.cancel()
        processingProgressJob = null
    }

    private fun handleScreenState() {
        // Every state except PAUSED shows the pause icon.
        viewModel.playStateData.observe(viewLifecycleOwner) { playState ->
            invalidatePlayState(playState != PlayState.PAUSED)
        }
        // The collector runs on the view lifecycle's scope, so it stops with the view. Each branch
        // sets every group's visibility, so no group from an earlier state stays visible.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            viewModel.screenState.collect { state ->
                if (state is AutoCutState.Loading) {
                    requireNotNullBinding().autoCutErrorGroup.isVisible = false
                    requireNotNullBinding().presentingGroup.isVisible = false
                    requireNotNullBinding().autocutLoadingGroup.isVisible = true
                    requireNotNullBinding().autocutLoadingBackground.isVisible = true
                    requireNotNullBinding().autocutBackView.isVisible = true
                    //start animation if loading.
                    animateImageView()
                    observeProcessingProgress()
                } else if (state is AutoCutState.Error) {
                    animatorSet?.stopIfRunning()
                    animatorSet = null
                    requireNotNullBinding().autocutLoadingGroup.isVisible = false
                    requireNotNullBinding().presentingGroup.isVisible = false
                    requireNotNullBinding().autocutLoadingBackground.isVisible = true
                    requireNotNullBinding().autoCutErrorGroup.isVisible = true
                    requireNotNullBinding().autocutBackView.isVisible = true
                    requireNotNullBinding().autocutErrorButton.setOneFirePerIntervalClickListener {
                        viewModel.restart()
                    }
                    cancelAnimatedProgress()
                } else if (state is AutoCutState.Presenting) {
                    requireNotNullBinding().autocutLoadingBackground.isVisible = false
                    requireNotNullBinding().autocutLoadingGroup.isVisible = false
                    requireNotNullBinding().autoCutErrorGroup.isVisible = false
                    requireNotNullBinding().autocutBackView.isVisible = false
                    requireNotNullBinding().presentingGroup.isVisible = true
                    if (!isOpenedFromEditor) requireNotNullBinding().autocutWarningSubtitle.isVisible =
                        false
                    themesAdapter.submitList(state.autoCutThemes)
                    // Playback starts automatically only when the fragment is resumed. A state
                    // that arrives while the fragment is in the background just fills the list.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        viewModel.play(true)
                    }
                    cancelAnimatedProgress()
                } else if (state is AutoCutState.Restoring) {
                    requireNotNullBinding().autocutLoadingBackground.isVisible = false
                    requireNotNullBinding().autocutLoadingGroup.isVisible = false
                    requireNotNullBinding().autoCutErrorGroup.isVisible = false
                    requireNotNullBinding().autocutBackView.isVisible = false
                    requireNotNullBinding().presentingGroup.isVisible = true
                    themesAdapter.submitList(state.autoCutThemes)
                    cancelAnimatedProgress()
                }
            }
        }
    }

    private fun invalidatePlayState(isPlaying: Boolean) {
        val drawable = if (isPlaying) {
            R.drawable.ic_player_action_pause
        } else {
            R.drawable.ic_player_action_play
        }
        requireNotNullBinding().autocutPlayButton.setImageResource(drawable)
    }

    private fun observeEvents() {
        // contentIfNotHandled gives each event out once, so observing again after the view is
        // recreated does not show the dialog again. showNow commits at once under the class name
        // tag.
        viewModel.showLoadingDialog.observe(viewLifecycleOwner) { showLoadingDialogEvent ->
            showLoadingDialogEvent?.contentIfNotHandled?.let {
                AutoCutProgressDialog.newInstance(isOpenedFromEditor)
                    .showNow(childFragmentManager, AutoCutProgressDialog::class.java.simpleName)
            }
        }
        viewModel.showTryAgainDialog.observe(viewLifecycleOwner) { showTryAgainDialogEvent ->
            showTryAgainDialogEvent?.contentIfNotHandled?.let {
                // Only the positive answer retries the theme. A negative answer just closes the
                // dialog.
                viewModel.confirmationDialogProvider.show(
                    WeakReference(context),
                    childFragmentManager,
                    EditorAlertType.TRY_AGAIN_AUTO_CUT,
                    doOnPositive = {
                        viewModel.retryTheme()
                    }, doOnNegative = {},
                )
            }
        }
        viewModel.scrollAutoCutThemePosition.observe(viewLifecycleOwner) { scrollPosition ->
            scrollPosition?.contentIfNotHandled?.let { position ->
                requireNotNullBinding().autocutThemesRecyclerView.scrollToPosition(position)
            }
        }
    }

    private fun observeProcessingProgress() {
        // Each progress value is formatted into the processing string resource.
        processingProgressJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.progressState.collect { progress ->
                requireNotNullBinding().processingTextView.text =
                    getString(R.string.autocut_processing_progress, progress)
            }
        }
    }

    private fun setupViews() {
        val binding = requireNotNullBinding()
        // Back and Cancel go through the activity's back dispatcher, so they act the same as a
        // system back press.
        binding.autocutBackView.setOneFirePerIntervalClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        binding.autocutCancelButton.setOneFirePerIntervalClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        binding.autocutPlayButton.setOneFirePerIntervalClickListener {
            viewModel.togglePlay()
        }
        // The selected theme is saved first, then the screen either closes or hands the current
        // videos to the host.
        binding.autocutDoneButton.setOneFirePerIntervalClickListener {
            viewModel.saveSelectedTheme(isOpenedFromEditor)
            if (isOpenedFromEditor) {
                // Close Fragment
                activity?.onBackPressedDispatcher?.onBackPressed()
            } else {
                // Nothing happens here when onAttach found no callback.
                actionCallback?.onAutoCutOpenEditor(viewModel.videos.value as List<VideoRecordRange>)
            }
        }
        binding.autocutThemesRecyclerView.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
        binding.autocutThemesRecyclerView.addItemDecoration(
            AutoCutThemesRecyclerItemDecorator(requireContext())
        )
        binding.autocutThemesRecyclerView.adapter = themesAdapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment that implements the callback comes before the host context. When
        // neither implements it, the problem is logged and the callback stays null.
        actionCallback = when {
            parentFragment is OnActionCallback -> parentFragment as OnActionCallback
            getContext() is OnActionCallback -> getContext() as OnActionCallback
            else -> {
                Log.wtf(
                    javaClass.simpleName,
                    if (getContext() == null) {
                        "Fragment not attached to host"
                    } else {
                        "Can not get ${OnActionCallback::class.java.simpleName} callback"
                    }
                )
                null
            }
        }
    }

    /**
     * Called by the progress dialog, and it behaves the same as a system back press.
     */
    override fun onBackClicked() {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isOpenedFromEditor = arguments?.getBoolean(ARG_OPEN_FROM_EDITOR) ?: false
        // Runs on every creation, including recreation. Without the video list it throws
        // IllegalArgumentException.
        viewModel.init(
            (requireArguments().getParcelable<VideoRangeList>(ARG_VIDEO_LIST)
                ?: throw IllegalArgumentException("'parcelable' data must be set!")).data
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentAutocutBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * The binding is cleared last, because releasing the preview holder still needs it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelAnimatedProgress()
        viewModel.releaseResources(requireNotNullBinding().autocutVideoPreview.holder)
        animatorSet?.stopIfRunning()
        animatorSet = null
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped here so the fragment keeps no reference to the host after it detaches.
        actionCallback = null
    }

    override fun onLoadingCancel() {
        // Called when the progress dialog is cancelled, and it stops the download in the view
        // model.
        viewModel.cancelDownload()
    }

    override fun onStart() {
        super.onStart()
        // Passes the start and stop lifecycle events to the view model.
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applySystemInsets(view)
        val binding = requireNotNullBinding()
        // The surface holder goes to the view model before the state collector starts.
        viewModel.prepare(binding.autocutVideoPreview.holder)
        setupViews()
        handleScreenState()
        observeEvents()
    }

    /**
     * Throws NullPointerException if called before onCreateView or after onDestroyView, for
     * example from a late insets callback.
     */
    private inline fun requireNotNullBinding(): FragmentAutocutBinding = binding!!
}
