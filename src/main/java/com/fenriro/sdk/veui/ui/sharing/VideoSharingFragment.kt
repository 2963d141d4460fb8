/*
 * Shows the state of a video export and lets the user share the exported file to Facebook Reels or
 * Stories, to Instagram, through the system chooser, or open it in a player. Export state comes
 * from a fragment argument and from the view model's LiveData, and both end up in initExportView.
 * initExportView toggles the progress view, loads previews and, on Success, stores the source Uri
 * and the result. Every share button goes through prepareUriAndRun, which turns the stored file
 * Uri into a FileProvider content Uri and shows a toast when no file is known yet or no app can
 * handle the intent.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentVideoSharingBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.io.File

/**
 * This is a fragment with sharing options.
 */
class VideoSharingFragment : Fragment() {

    companion object {
        const val TAG = "VideoSharingFragment"

        private const val ARG_SOURCE_URI = "ARG_SOURCE_URI"
        private const val ARG_FB_APP_ID = "ARG_FB_APP_ID"
        private const val ARG_EXPORT_RESULT = "ARG_EXPORT_RESULT"

        /** delay interactive preview image loading. */
        private const val INTERACTIVE_PREVIEW_DELAY = 2000L

        /**
         * Used when the file already exists; onViewCreated reads the Uri back into sourceUri, so
         * sharing works at once and, with no export result, closing is allowed.
         */
        fun newInstance(sourceUri: Uri?, fbAppId: String) = VideoSharingFragment().apply {
            arguments = bundleOf(
                ARG_SOURCE_URI to sourceUri,
                ARG_FB_APP_ID to fbAppId,
            )
        }

        /**
         * Used with an export state; onViewCreated restores it into exportResult, but sourceUri
         * stays null until initExportView stores one from a Success.
         */
        fun newInstance(data: ExportResult?, fbAppId: String) = VideoSharingFragment().apply {
            arguments = bundleOf(
                ARG_EXPORT_RESULT to data,
                ARG_FB_APP_ID to fbAppId,
            )
        }
    }

    private val viewModel: VideoSharingViewModel by viewModel()

    private val imageLoader: ImageLoader by inject {
        parametersOf(this@VideoSharingFragment)
    }

    private val handler = Handler(Looper.getMainLooper())

    private val sharingActionHandler: SharingActionHandler by inject()

    private val actionHandler: ActionPerIntervalHandler by lazy(LazyThreadSafetyMode.NONE) { ActionPerIntervalHandler() }

    /**
     * Holds the last Uri passed to showPreview, so repeated Progress emissions with the same
     * preview do not reload the image.
     */
    private var previousUri: Uri? = null
    private var sourceUri: Uri? = null
    private var exportResult: ExportResult? = null
    /**
     * Falls back to an empty string when the argument is missing; it is passed as appId in both
     * Facebook share requests.
     */
    internal val fbAppId: String by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getString(ARG_FB_APP_ID, "") }

    // This callback will only be called when the fragment is at least Started.
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            sharingActionHandler.onBack(requireActivity())
        }
    }

    /**
     * Registered while the fragment is being constructed, as the Activity Result API requires
     * registration before the fragment is started; the result itself is ignored.
     */
    internal val sharingData = registerForActivityResult(SharingContract()) {}

    /**
     * Valid only between onCreateView and onDestroyView; outside that window requireNotNull
     * throws.
     */
    private val binding: FragmentVideoSharingBinding
        get() = requireNotNull(_binding)
    private var _binding: FragmentVideoSharingBinding? = null

    /**
     * For example, if a Success is already stored and a Progress arrives, the stored Success is
     * rendered again, so a finished export cannot fall back to a progress screen.
     */
    internal fun initExportView(data: ExportResult) {
        // A stored Success takes precedence over the incoming one
        val result = exportResult as? ExportResult.Success ?: data
        with(binding) {
            when (result) {
                is ExportResult.Inactive, is ExportResult.Stopped -> {
                    exportProgressView.isVisible = false
                }

                is ExportResult.Progress -> {
                    exportProgressView.isVisible = true
                    showPreview(result.preview)
                }

                is ExportResult.Success -> {
                    exportProgressView.isVisible = false
                    showPreview(result.preview)

                    // Display interactive preview with delay
                    val interactivePreviewUri = result.videoList.firstOrNull { it.interactivePreviewUri != Uri.EMPTY }?.interactivePreviewUri ?: Uri.EMPTY
                    if (interactivePreviewUri != Uri.EMPTY) {
                        handler.postDelayed({
                            // Skip if the view was destroyed meanwhile
                            if (_binding != null) {
                                imageLoader.loadImage(binding.previewImageView, interactivePreviewUri)
                            }
                        }, INTERACTIVE_PREVIEW_DELAY)
                    }

                    // first() throws on an empty video list, so a Success is expected to carry at
                    // least one video.
                    sourceUri = result.videoList.first().sourceUri
                    // Storing the Success makes it win over later emissions and lets the close
                    // button through its Progress check.
                    exportResult = result
                }

                is ExportResult.Error -> {
                    exportProgressView.isVisible = false
                    Toast.makeText(requireContext(), result.type.messageResId, Toast.LENGTH_SHORT).show()
                    closeButton.isEnabled = true
                }

                else -> {}
            }
        }
    }

    /**
     * The read grant lets the receiving player open the FileProvider Uri; a missing player raises
     * ActivityNotFoundException, which prepareUriAndRun catches.
     */
    internal fun openVideo(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "video/mp4")
        startActivity(intent)
    }

    /**
     * The encoded path of the stored Uri is used as a file path, so percent escapes stay in place,
     * and a null Uri becomes the path "null". getUriForFile throws IllegalArgumentException for
     * files outside the provider's configured paths.
     */
    private fun prepareUri(uri: Uri?): Uri {
        // Must correspond applicationId + .provider
        val contentUri: Uri = FileProvider.getUriForFile(
            requireContext().applicationContext,
            requireContext().packageName + ".provider",
            File(uri?.encodedPath.toString())
        )
        return contentUri
    }

    /**
     * Runs the share action only when a source Uri is known; otherwise it shows the "not finished"
     * toast.
     */
    private fun prepareUriAndRun(block: (Uri) -> Unit) {
        val uri = sourceUri
        if (uri != null) {
            try {
                block(prepareUri(uri))
            } catch (e: ActivityNotFoundException) {
                showToast(R.string.sharing_export_app_not_found)
            }
        } else {
            showToast(R.string.sharing_export_is_not_finished)
        }
    }

    /**
     * The image view is made visible on every call, but the image is loaded only when the Uri
     * differs from the previous one.
     */
    private fun showPreview(uri: Uri) {
        binding.previewImageView.isVisible = true
        if (uri != previousUri) {
            previousUri = uri
            imageLoader.loadImage(binding.previewImageView, uri)
        }
    }

    private fun showToast(@StringRes resourceID: Int) {
        Toast.makeText(requireActivity(), resourceID, Toast.LENGTH_SHORT).show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with this fragment as the owner removes the callback automatically when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVideoSharingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding is what the delayed preview callback checks before it touches the
        // view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observation starts before the arguments are read, but LiveData delivers only once the
        // view lifecycle is started, which is after onViewCreated has restored both fields.
        observeData()

        // This runs on every view creation and resets both fields from the arguments, replacing
        // whatever an earlier Success stored. A Success passed as an argument therefore also
        // outranks anything the view model later emits.
        this.exportResult = requireArguments().getParcelable<Parcelable>(ARG_EXPORT_RESULT) as? ExportResult
        sourceUri = requireArguments().getParcelable<Parcelable>(ARG_SOURCE_URI) as? Uri

        // Setup facebook reels button
        binding.fbReelsBtn.handleOneActionPerInterval(actionHandler) {
            // Both Facebook buttons launch SharingContract with their own action string, the
            // content Uri and fbAppId.
            prepareUriAndRun { uri ->
                sharingData.launch(
                    SharingData(
                        action = "com.facebook.reels.SHARE_TO_REEL",
                        dataUri = uri,
                        appId = fbAppId
                    )
                )
            }
        }

        // Setup facebook stories button
        binding.fbStoriesBtn.handleOneActionPerInterval(actionHandler) {
            prepareUriAndRun { uri ->
                sharingData.launch(
                    SharingData(
                        action = "com.facebook.stories.ADD_TO_STORY",
                        dataUri = uri,
                        appId = fbAppId
                    )
                )
            }
        }

        // Setup instagram stories button
        binding.instagramStoriesBtn.handleOneActionPerInterval(actionHandler) {
            // setPackage limits the chooser to Instagram; the inner catch handles the case where
            // it is not installed.
            prepareUriAndRun { uri ->
                try {
                    //Let the system chooser dialog show up
                    startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND).apply {
                                addCategory(Intent.CATEGORY_DEFAULT)
                                putExtra(Intent.EXTRA_STREAM, uri)
                                type = "video/*"
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                setPackage("com.instagram.android")
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            },
                            "Share to"
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    showToast(R.string.sharing_export_app_not_found)
                }
            }
        }

        // Setup others button
        binding.othersBtn.handleOneActionPerInterval(actionHandler) {
            prepareUriAndRun { uri ->
                try {
                    //Let the system chooser dialog show up
                    startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND).apply {
                                addCategory(Intent.CATEGORY_DEFAULT)
                                putExtra(Intent.EXTRA_STREAM, uri)
                                type = "video/*"
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            },
                            "Share to"
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    showToast(R.string.sharing_export_app_not_found)
                }
            }
        }

        // Setup openVideo preview button
        binding.previewContainer.handleOneActionPerInterval(actionHandler) {
            // Tapping the preview opens the exported file in an external player.
            prepareUriAndRun { uri ->
                openVideo(uri)
            }
        }

        // Setup close button
        binding.closeButton.handleOneActionPerInterval(actionHandler) {
            // exportResult holds only an argument value or a stored Success, so closing is blocked
            // only while a Progress passed as an argument has not been replaced by a Success.
            if (exportResult !is ExportResult.Progress) {
                sharingActionHandler.onClose(requireActivity())
            } else {
                Toast.makeText(requireActivity(), R.string.sharing_export_is_not_finished, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Observing with viewLifecycleOwner drops the observer when the view is destroyed, and each
     * new view registers a fresh one through onViewCreated.
     */
    private fun observeData() {
        lifecycleScope.launchWhenCreated {
            viewModel.exportResultData
                .nonNull()
                .observe(viewLifecycleOwner) { exportResult -> initExportView(exportResult) }
        }
    }
}
