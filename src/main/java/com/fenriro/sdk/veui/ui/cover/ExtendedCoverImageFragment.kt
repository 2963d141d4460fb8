/*
 * Shows the cover picker before export: a surface previews the video, a thumbnail strip picks the
 * frame, and a gallery picture can replace that frame. The surface callbacks hand the holder to
 * CoverImageViewModel, which draws the preview and releases it. The fragment only forwards user
 * input and renders the view model's LiveData and flow. Gallery access goes through the host: the
 * gallery button asks actionCallback for permission, and the answer comes back in
 * onGalleryPermissionsGranted, which opens the picker. Done calls takeCover, and only the Success
 * it yields sends the host on through onCoverNext.
 */
package com.fenriro.sdk.veui.ui.cover

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.CoverActionCallback
import com.fenriro.sdk.veui.databinding.FragmentExtendedCoverImageBinding
import com.fenriro.sdk.veui.domain.CoverDataState
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The cover screen before export: the cover is a frame of the video picked on the thumbnail strip,
 * or a picture from the gallery. Done takes the cover and goes on to export.
 */
class ExtendedCoverImageFragment : SdkBaseFragment(), GalleryPermissionRequestConsumer {

    companion object {
        const val TAG = "ExtendedCoverImageFragment"
        private const val EXTRA_ENABLE_RECORDING_WITHOUT_MASK = "EXTRA_ENABLE_RECORDING_WITHOUT_MASK"
        private const val IMAGE_MIME_TYPE = "image/*"

        @JvmStatic
        fun newInstance(enableRecordingWithoutMask: Boolean) = ExtendedCoverImageFragment().apply {
            arguments = bundleOf(EXTRA_ENABLE_RECORDING_WITHOUT_MASK to enableRecordingWithoutMask)
        }
    }

    private var _binding: FragmentExtendedCoverImageBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; at any other time the !! throws.
     */
    private val binding get() = _binding!!

    private val viewModel: CoverImageViewModel by viewModel()

    private var actionCallback: CoverActionCallback? = null

    /**
     * A false return from the view model means the content was rejected or nothing was picked, and
     * the user gets a short toast.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (!viewModel.onExternalPhotoChosen(uri, requireContext().contentResolver)) {
            Toast.makeText(requireContext(), R.string.err_file_not_supported, Toast.LENGTH_SHORT).show()
        }
    }

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // The preview needs a live surface, so setup waits for this callback rather than
            // running in onViewCreated.
            viewModel.setup(holder)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            viewModel.releaseResources(holder)
        }
    }

    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(binding.extendedCoverImageParentView)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the callback wins over the activity; with neither, the
        // buttons that report to the host do nothing.
        actionCallback = (parentFragment as? CoverActionCallback) ?: (context as? CoverActionCallback)
        if (actionCallback == null) {
            Log.w(TAG, "Can not get ${CoverActionCallback::class.java.simpleName} callback")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentExtendedCoverImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeViewModel()
    }

    override fun onDestroyView() {
        // Removing the callback first stops a later surfaceDestroyed from calling releaseResources
        // again for this view.
        binding.extendedCoverImageSurfaceView.holder.removeCallback(surfaceCallback)
        viewModel.releaseResources(binding.extendedCoverImageSurfaceView.holder)
        super.onDestroyView()
        // Cleared after super so nothing in the teardown above finds a null binding.
        _binding = null
    }

    override fun onDetach() {
        actionCallback = null
        super.onDetach()
    }

    override fun onGalleryPermissionsGranted(isGranted: Boolean) {
        if (isGranted) {
            // The picker opens only once the host reports the permission granted; a denial leaves
            // the screen as it was.
            pickImage.launch(IMAGE_MIME_TYPE)
        }
    }

    private fun initViews() = with(binding) {
        extendedCoverImageSurfaceView.holder.addCallback(surfaceCallback)
        extendedCoverImageThumbnailPicker.onThumbsCountCalculated = { viewModel.setThumbParams(it) }
        extendedCoverImageThumbnailPicker.onPositionChanged = { viewModel.setVideoPosition(it) }
        extendedCoverImageChooseGalleryButton.setOnClickListener {
            actionCallback?.onGalleryPermissionsRequest()
        }
        extendedCoverImageDeleteCoverButton.setOnClickListener {
            viewModel.clearSelectionOfExternalImage()
        }
        extendedCoverImageCancelButton.setOnClickListener {
            // The picked gallery picture is discarded before the host leaves the screen, so it is
            // not kept as the cover.
            viewModel.removeExternalPhoto()
            actionCallback?.onCoverCancel()
        }
        extendedCoverImageDoneButton.setOnClickListener {
            viewModel.takeCover()
        }
    }

    private fun observeViewModel() {
        // The metadata is in microseconds but the picker takes milliseconds: 12_500_000 µs becomes
        // 12_500 ms.
        viewModel.thumbnailsMetaData.observe(viewLifecycleOwner) { meta ->
            binding.extendedCoverImageThumbnailPicker.durationMs = meta.totalDurationMicroSec / 1000
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // _binding is read with a null check, so an emission that arrives after the view is
            // gone is dropped instead of throwing.
            viewModel.thumbnailsBitmapData.collect { thumbs ->
                _binding?.extendedCoverImageThumbnailPicker?.setThumbs(thumbs)
            }
        }
        // The photo and its delete controls show only for a gallery pick with a real uri.
        // Uri.EMPTY or a frame cover hides them, and setImageURI(null) clears the old picture.
        viewModel.externalPhotoData.observe(viewLifecycleOwner) { coverData ->
            val showPhoto = coverData.isFromGallery && coverData.uri != Uri.EMPTY
            with(binding) {
                extendedCoverImageExternalPhoto.isVisible = showPhoto
                extendedCoverImageDeleteCoverButton.isVisible = showPhoto
                extendedCoverImageDeleteCoverBackground.isVisible = showPhoto
                extendedCoverImageExternalPhoto.setImageURI(if (showPhoto) coverData.uri else null)
            }
        }
        // Each event is handled once. A repeat delivery, such as to a rebuilt view, gives null and
        // does nothing, so onCoverNext is not called twice for one cover.
        viewModel.videoCoverData.observe(viewLifecycleOwner) { event ->
            when (val state = event.contentIfNotHandled) {
                CoverDataState.Progress -> binding.extendedCoverImageWaitDialog.isVisible = true
                is CoverDataState.Success -> {
                    binding.extendedCoverImageWaitDialog.isVisible = false
                    // Progress is stopped before the host moves on with the cover uri.
                    viewModel.stopCoverProgress()
                    actionCallback?.onCoverNext(state.uri)
                }
                // A failure or a stop only hides the wait dialog, so the user stays on this screen
                // and can try again.
                CoverDataState.Failed, CoverDataState.Stopped -> binding.extendedCoverImageWaitDialog.isVisible = false
                null -> Unit
            }
        }
    }
}
