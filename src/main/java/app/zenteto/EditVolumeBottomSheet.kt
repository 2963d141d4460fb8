/*
 * Shows a bottom sheet where a volume percentage is adjusted with a seek bar, and reports changes,
 * touch tracking, confirm and cancel to a Callback. The starting volume and an enabled flag come
 * from the arguments set by newInstance. The Callback is taken from the parent fragment or the
 * host context when the sheet attaches. The view is inflated in onCreateView, but listeners and
 * the starting state are applied only from the dialog's show listener. The binding is cleared in
 * onDestroyView and the callback in onDetach.
 */
package app.zenteto

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.os.bundleOf
import app.ui.binding.SeekBarPanelBinding
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.R as MaterialR

class EditVolumeBottomSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * The values go into the fragment arguments, so they are still there when the framework
         * recreates the fragment; they are read lazily below.
         */
        fun newInstance(volume: Int, available: Boolean) = EditVolumeBottomSheet().apply {
            arguments = bundleOf(
                "EXTRA_VOLUME" to volume,
                "EXTRA_AVAILABLE" to available,
            )
        }
    }

    private var binding: SeekBarPanelBinding? = null
    /**
     * Throws IllegalStateException if used before onCreateView or after onDestroyView.
     */
    private val viewBinding: SeekBarPanelBinding
        get() = checkNotNull(binding)

    private var callback: Callback? = null
    private val volume by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getInt("EXTRA_VOLUME") }
    /**
     * A missing flag means disabled, and a missing volume reads as 0.
     */
    private val available by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getBoolean("EXTRA_AVAILABLE", false) }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val c = BottomSheetDialog(requireContext(), theme)
        // Tapping outside the sheet does not dismiss it.
        c.setCanceledOnTouchOutside(false)
        c.setOnShowListener { di ->
            // Size the sheet to its content once it is shown
            (c.findViewById<View>(MaterialR.id.design_bottom_sheet))?.let { sheet ->
                BottomSheetBehavior.from(sheet).apply {
                    // The peek height is set to the sheet's measured height so it opens at its
                    // full content height, and turning off hiding stops it being dragged away.
                    peekHeight = sheet.measuredHeight
                    isHideable = false
                }
            }
            // The views are wired here, after the dialog has appeared.
            initViews()
        }
        return c
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SeekBarPanelBinding.inflate(inflater, container, false)
        return viewBinding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun handleControlsState() {
        viewBinding.apply {
            seekBar.isEnabled = available
            seekBar.progress = volume
            valueText.isEnabled = available
            titleText.isEnabled = available
            updateVolumeText(volume)
        }
    }

    private fun initViews() {
        viewBinding.apply {

            leftIcon.setOneFirePerIntervalClickListener {
                // When the controls are enabled, the starting volume is passed back so the caller
                // can restore it; otherwise null is passed.
                callback?.onCanceled(if (available) volume else null)
                dismiss()
            }
            rightIcon.setOneFirePerIntervalClickListener {
                callback?.onConfirmed()
                dismiss()
            }
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    updateVolumeText(progress)
                    // fromUser is not checked, so changes made in code also reach the callback.
                    callback?.onVolumeChanged(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    callback?.onTrackingTouch(true)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    callback?.onTrackingTouch(false)
                }
            })
        }
        // This runs after the seek bar listener is registered, so setting the starting progress
        // can itself trigger onVolumeChanged with that value.
        handleControlsState()
    }

    private fun updateVolumeText(percent: Int) {
        // The number_percent string is formatted with the value, so 40 is shown through that
        // template.
        viewBinding.valueText.text = getString(R.string.number_percent, percent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host context. If neither implements Callback,
        // the failure is logged and the callback stays null, so every callback call becomes a
        // no-op.
        callback = when {
            parentFragment is Callback -> parentFragment as Callback
            this.context !is Callback -> {
                Log.wtf(this::class.java.simpleName, when {
                    this.context == null -> "Fragment not attached to host"
                    else -> "Can not get ${Callback::class.java.simpleName} callback"
                })
                null
            }
            else -> this.context as Callback
        }
    }

    override fun onDetach() {
        // The callback is cleared before super.onDetach, so nothing reaches the host once it is
        // gone.
        callback = null
        super.onDetach()
    }

    /**
     * The host implements this. onCanceled gets the starting volume or null, and onTrackingTouch
     * is true while the thumb is being dragged.
     */
    interface Callback {
        fun onConfirmed()
        fun onCanceled(volume: Int?)
        fun onVolumeChanged(volume: Int)
        fun onTrackingTouch(isTouching: Boolean)
    }

}
