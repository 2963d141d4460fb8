/*
 * Shows a full-screen preview of one gallery item, either an image or a video, and reports back
 * whether the user chose it. newInstance packs PreviewArgs into the arguments. onCreateView
 * inflates the layout and sizes the container to fit the window. onViewCreated wires the buttons,
 * loads the thumbnail and animates the container in from the thumbnail position. For videos, the
 * thumbnail callbacks start playback through PreviewViewModel, and the lifecycle hooks pause, play
 * and release it. A back press or a result both run the disappearance animation before popping the
 * activity's back stack.
 */
package com.fenriro.sdk.gallery.ui.preview

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.calculateFitSize
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.databinding.FragmentPreviewBinding
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.androidx.viewmodel.ext.android.viewModel

class PreviewFragment : SdkBaseFragment() {

    companion object {

        private const val EXTRA_PREVIEW_ARGS = "EXTRA_PREVIEW_ARGS"
        /**
         * Callers read the PreviewResult from the result bundle under this key.
         */
        const val KEY_PREVIEW_RESULT = "KEY_PREVIEW_RESULT"

        /**
         * These dp margins are subtracted on both sides in resizePreviewContainer, so each counts
         * twice.
         */
        private const val MIN_HORIZONTAL_MARGIN_DP = 20f
        private const val MIN_VERTICAL_MARGIN_DP = 78f

        private const val APPEARANCE_ANIMATION_MS = 150L
        private const val DISAPPEARANCE_ANIMATION_MS = 150L

        const val TAG = "PreviewFragment"

        fun newInstance(args: PreviewArgs) =
            PreviewFragment().apply {
                arguments = bundleOf(EXTRA_PREVIEW_ARGS to args)
            }
    }

    /**
     * Throws if the fragment was not created with PreviewArgs, for example by skipping
     * newInstance.
     */
    private val args by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<PreviewArgs>(EXTRA_PREVIEW_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    private val viewModel by viewModel<PreviewViewModel>()

    private val imageLoader: ImageLoader by inject { parametersOf(this) }

    private var _binding: FragmentPreviewBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding: FragmentPreviewBinding
        get() = _binding!!

    /**
     * Enabled from creation, so every back press is intercepted and the animation plays before the
     * pop.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = animateDisappearance {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so the callback is dropped when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher
            .addCallback(this, backPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentPreviewBinding.inflate(inflater, container, false).apply {
            previewVideoSurface.setZOrderMediaOverlay(true)
        }

        return binding.root.also {
            // Resizing happens before the view is returned, so the first layout already uses the
            // fitted size.
            resizePreviewContainer(it)
        }
    }

    override fun onDestroy() {
        // Runs once per fragment instance, whereas releaseVideo in onDestroyView runs on every
        // view teardown.
        viewModel.finishPreview()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        withVideo { viewModel.releaseVideo() }
        _binding = null
    }

    override fun onPause() {
        super.onPause()

        withVideo { viewModel.pauseVideo() }
    }

    override fun onResume() {
        super.onResume()

        withVideo { viewModel.playVideo() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.previewActionBtn.apply {
            isSelected = args.isSelected
            text = getString(
                if (args.isSelected)
                    R.string.preview_unselect
                else
                    R.string.preview_select
            )

            // The action button always sends true, and a tap on the blur backdrop sends false;
            // both close the preview.
            setOneFirePerIntervalClickListener {
                sendResult(true)
            }
        }

        binding.previewBlurView.setOneFirePerIntervalClickListener {
            sendResult(false)
        }

        loadMedia()
        animateAppearance()
    }

    private fun animateAppearance() {
        with(binding) {
            // Waits until the container has been laid out at its fitted size, and removes itself
            // on first call so the animation runs once; returning true lets that frame draw.
            previewContainer.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {

                    override fun onPreDraw(): Boolean {
                        previewContainer.viewTreeObserver.removeOnPreDrawListener(this)

                        TransitionAnimationHelper.animateAppearance(
                            view = previewContainer,
                            initialViewPos = args.thumbPos,
                            durationMs = APPEARANCE_ANIMATION_MS,
                        )

                        return true
                    }
                }
            )
        }
    }

    private fun animateDisappearance(onAnimationEnd: () -> Unit) {
        TransitionAnimationHelper.animateDisappearance(
            view = binding.previewContainer,
            durationMs = DISAPPEARANCE_ANIMATION_MS,
            onAnimationEnd = onAnimationEnd,
        )
    }

    private fun isNeedToShowVideo(): Boolean {
        // Becomes false once showVideo has made the surface visible, so playback is prepared at
        // most once.
        return args.isVideo && binding.previewVideoSurface.isVisible.not()
    }

    private fun loadMedia() {
        // The video starts whether the thumbnail loads or fails, so a broken thumbnail does not
        // block playback.
        imageLoader.loadThumbnail(
            view = binding.previewImageView,
            uri = args.uri,
            onResourceReady = { _ ->
                if (isNeedToShowVideo()) {
                    showVideo()
                }
            },
            onFailed = {
                if (isNeedToShowVideo()) {
                    showVideo()
                }
            },
        )
    }

    private fun resizePreviewContainer(rootView: View) {
        // On API 30 and later the window bounds are used; older versions read the default
        // display's metrics.
        val (deviceWidth, deviceHeight) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = requireActivity().windowManager.currentWindowMetrics
            val windowWidth = windowMetrics.bounds.right - windowMetrics.bounds.left
            val windowHeight = windowMetrics.bounds.bottom - windowMetrics.bounds.top

            windowWidth to windowHeight

        } else {
            val outMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            requireActivity().windowManager.defaultDisplay.getMetrics(outMetrics)

            outMetrics.widthPixels to outMetrics.heightPixels
        }

        // If toPx gives 52.5 for 20, a 1080 px wide window leaves 1080 - 105 = 975 px.
        val freeSpaceWidth = deviceWidth - MIN_HORIZONTAL_MARGIN_DP.toPx * 2f
        val freeSpaceHeight = deviceHeight - MIN_VERTICAL_MARGIN_DP.toPx * 2f

        // toInt drops any fractional pixel, so 1930.5 becomes 1930.
        val freeSpace = Size(
            freeSpaceWidth.toInt(),
            freeSpaceHeight.toInt(),
        )

        // The result becomes the exact width and height of the container.
        val fitSize = args.mediaSize.calculateFitSize(freeSpace)

        binding.previewContainer.apply {
            updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = fitSize.height
                width = fitSize.width
            }
        }
    }

    private fun sendResult(selected: Boolean) {
        val result = PreviewResult(
            isSelected = selected,
            uri = args.uri
        )

        val fragmentManager = requireActivity().supportFragmentManager
        // The result is posted at once under the caller's requestKey on the activity's fragment
        // manager; only the pop waits for the animation.
        fragmentManager.setFragmentResult(
            args.requestKey,
            bundleOf(KEY_PREVIEW_RESULT to result)
        )

        animateDisappearance {
            fragmentManager.popBackStack()
        }
    }

    private fun showVideo() {
        with(binding) {
            // Making the surface visible first also flips isNeedToShowVideo to false. The
            // thumbnail is faded out only when prepareVideo calls back.
            previewVideoSurface.isVisible = true

            val surfaceHolder = previewVideoSurface.holder

            viewModel.prepareVideo(surfaceHolder, args.uri) {
                previewImageView.setVisibleOrGoneWithAlpha(false)
            }
        }
    }

    private fun withVideo(action: () -> Unit) {
        // Image previews skip every video lifecycle call.
        if (args.isVideo) action()
    }
}
