/*
 * Shows a bottom-sheet dialog with two seek bars, one for the original track volume and one for
 * the additional track volume. It reports each change, and the final apply or discard, to a host
 * that implements AdvancedAudioVolumeCallback. The arguments Bundle built by newInstance carries
 * the starting volumes and an optional height, and the lazy fields read it on first use. The views
 * are wired in the dialog's show listener rather than in onCreateView. Cancelling and the close
 * button both report discard with the starting volumes, while Done reports apply.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.R as MaterialR
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAdvancedAudioVolumeBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AdvancedAudioVolumeBottomSheet : BottomSheetDialogFragment() {

    /**
     * Volumes are raw seek bar progress values, passed on unchanged; discard carries the starting
     * volumes, with null for a track whose availability flag is false.
     */
    interface AdvancedAudioVolumeCallback {
        fun onAdvancedOriginalVolumeChanged(volume: Int)
        fun onAdvancedAdditionalVolumeChanged(volume: Int)
        fun onAdvancedVolumeDiscard(previousOriginalVolume: Int?, previousAdditionalVolume: Int?)
        fun onAdvancedVolumeApply()
        fun onVolumeChangeInProgress(inProgress: Boolean)
    }

    private var binding: FragmentAdvancedAudioVolumeBottomSheetBinding? = null

    private var callback: AdvancedAudioVolumeCallback? = null
    /**
     * A value of 0, the default in newInstance, means the sheet keeps its measured height; reading
     * this without arguments set throws.
     */
    private val maxDialogHeight: Int by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getInt(EXTRA_DIALOG_HEIGHT) }
    /**
     * requireNotNull throws if the Bundle holds no params, so the sheet must be created through
     * newInstance.
     */
    private val volumeParams: AdvancedAudioVolumeParams by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(requireArguments().getParcelable(EXTRA_VOLUME_PARAMS))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is preferred over the hosting context; if neither implements the
        // callback it stays null, and every callback?. call below does nothing.
        when {
            parentFragment is AdvancedAudioVolumeCallback -> callback = parentFragment as AdvancedAudioVolumeCallback
            this.context is AdvancedAudioVolumeCallback -> callback = this.context as AdvancedAudioVolumeCallback
            this.context == null -> {
                callback = null
                Log.wtf(this@AdvancedAudioVolumeBottomSheet.javaClass.simpleName, "Fragment not attached to host")
            }
            else -> callback = null
                .also {
                    Log.wtf(
                        this@AdvancedAudioVolumeBottomSheet.javaClass.simpleName,
                        "Can not get ${AdvancedAudioVolumeCallback::class.java.simpleName} callback"
                    )
                }
        }
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            // Only outside touches are blocked; a back press can still cancel, which reaches
            // onCancel.
            setCanceledOnTouchOutside(false)
            // Once shown, fix the sheet to the requested height (or its measured one) and make it non-hideable
            setOnShowListener {
                val bottomSheet = findViewById<View>(MaterialR.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    // For example, newInstance(params = p) stores 0, so a sheet measured at 600 px
                    // gets height and peek height 600, and it opens fully and cannot be dragged
                    // away.
                    val dialogHeight = if (maxDialogHeight > 0) {
                        maxDialogHeight
                    } else {
                        bottomSheet.measuredHeight
                    }
                    bottomSheet.layoutParams.height = dialogHeight
                    bottomSheet.requestLayout()
                    BottomSheetBehavior.from(bottomSheet).apply {
                        peekHeight = dialogHeight
                        isHideable = false
                    }
                }
                // Runs on each show; binding was set in onCreateView before the dialog is shown.
                initViews()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAdvancedAudioVolumeBottomSheetBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the binding?.run blocks do nothing.
        binding = null
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // takeIf turns a starting volume into null when its track is unavailable; for example,
        // originalAvailable false with additionalVolume 40 reports (null, 40).
        callback?.onAdvancedVolumeDiscard(
            volumeParams.originalVolume.takeIf { volumeParams.originalAvailable },
            volumeParams.additionalVolume.takeIf { volumeParams.additionalAvailable }
        )
    }

    /**
     * Sets progress and percent text from the starting params even for a disabled row;
     * availability only toggles isEnabled.
     */
    private fun handleControlsState() {
        binding?.run {
            recordedVideoVolumeSeekBar.isEnabled = volumeParams.originalAvailable
            recordedVideoVolumeValue.isEnabled = volumeParams.originalAvailable
            recordedVideoVolumeTitle.isEnabled = volumeParams.originalAvailable
            recordedVideoVolumeSeekBar.progress = volumeParams.originalVolume
            showVolumeText(recordedVideoVolumeValue, volumeParams.originalVolume)
            externalVideoVolumeSeekBar.isEnabled = volumeParams.additionalAvailable
            externalVideoVolumeValue.isEnabled = volumeParams.additionalAvailable
            externalVideoVolumeTitle.isEnabled = volumeParams.additionalAvailable
            externalVideoVolumeSeekBar.progress = volumeParams.additionalVolume
            showVolumeText(externalVideoVolumeValue, volumeParams.additionalVolume)
        }
    }

    private fun initViews() {
        // The initial progress is set before the listeners are attached, so on the first show it
        // does not report a change to the callback.
        handleControlsState()
        binding?.run {
            volumeCloseButton.setOneFirePerIntervalClickListener {
                // dismiss() does not go through onCancel, so closing reports discard only once.
                callback?.onAdvancedVolumeDiscard(
                    volumeParams.originalVolume.takeIf { volumeParams.originalAvailable },
                    volumeParams.additionalVolume.takeIf { volumeParams.additionalAvailable }
                )
                dismiss()
            }

            volumeDoneButton.setOneFirePerIntervalClickListener {
                // Apply sends no values, because each one was already reported while dragging.
                callback?.onAdvancedVolumeApply()
                dismiss()
            }

            recordedVideoVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                // fromUser is ignored, so a progress set in code is also reported as a volume
                // change.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val volume = progress
                    showVolumeText(binding?.recordedVideoVolumeValue, volume)
                    callback?.onAdvancedOriginalVolumeChanged(volume)
                }

                // The start and stop pair brackets one drag with true and then false.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    callback?.onVolumeChangeInProgress(true)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    callback?.onVolumeChangeInProgress(false)
                }
            })
            externalVideoVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val volume = progress
                    showVolumeText(binding?.externalVideoVolumeValue, volume)
                    callback?.onAdvancedAdditionalVolumeChanged(volume)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    callback?.onVolumeChangeInProgress(true)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    callback?.onVolumeChangeInProgress(false)
                }
            })
        }
    }

    /**
     * A null view, as happens after onDestroyView, is skipped.
     */
    private fun showVolumeText(view: TextView?, volume: Int) {
        view?.run {
            text = getString(R.string.number_percent, volume)
        }
    }

    companion object {
        const val TAG = "AdvancedAudioVolume"
        private const val EXTRA_DIALOG_HEIGHT = "EXTRA_DIALOG_HEIGHT"
        private const val EXTRA_VOLUME_PARAMS = "EXTRA_VOLUME_PARAMS"

        /**
         * dialogHeight 0 selects the measured height in onCreateDialog.
         */
        fun newInstance(
            dialogHeight: Int = 0,
            params: AdvancedAudioVolumeParams
        ): AdvancedAudioVolumeBottomSheet = AdvancedAudioVolumeBottomSheet().apply {
            arguments = bundleOf(
                EXTRA_DIALOG_HEIGHT to dialogHeight,
                EXTRA_VOLUME_PARAMS to params
            )
        }
    }
}
