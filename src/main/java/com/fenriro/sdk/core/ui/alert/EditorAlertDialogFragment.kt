/*
 * Shows a modal alert configured through the nested Builder. build() packs the texts, the title
 * data and the dismissal flags into a parcelable Params stored in the fragment arguments, and
 * assigns the click callbacks as plain properties on the returned instance. During the fragment
 * lifecycle, onCreateDialog applies the flags and a transparent window without a title,
 * onCreateView inflates the binding, onViewCreated fills the views from Params, and onStart sizes
 * the window. Every button and the back key dismiss the dialog before running their callback.
 */
package com.fenriro.sdk.core.ui.alert

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.core.ui.databinding.FragmentDialogAlertBinding
import kotlinx.parcelize.Parcelize

internal class EditorAlertDialogFragment : DialogFragment() {

    /**
     * Resolved on first access, which is in onCreateDialog, and then reused; it fails with the
     * given message when the arguments hold no Params under the key that newInstance writes.
     */
    private val params by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(
            requireArguments().getParcelable<Params>(EXTRA_ALERT_PARAMS)
        ) {
            "'parcelable' data must be set!"
        }
    }

    private var _binding: FragmentDialogAlertBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * These callbacks are set by Builder.build and are not part of the arguments, so they exist
     * only on the instance that build returns.
     */
    var doOnPositive: () -> Unit = {}
    var doOnNegative: () -> Unit = {}
    var doOnBack: () -> Unit = {}

    /**
     * Each click dismisses first and only then runs the callback, so a callback that opens another
     * dialog starts after this one is closed.
     */
    private fun TextView.applyTo(text: String, listener: () -> Unit = {}) {
        this.text = text
        setOnClickListener {
            dismiss()
            listener()
        }
    }

    private fun initViews() {
        val binding = binding
        val params = params
        binding.alertTitleText.text = params.titleData.title
        // Zero means no icon; otherwise the drawable is placed above the title text at its own
        // size.
        if (params.titleData.iconResId != NO_RESOURCE) {
            val icon = ContextCompat.getDrawable(requireContext(), params.titleData.iconResId)
            binding.alertTitleText.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
        }
        // An empty description hides the text view instead of leaving a blank gap.
        binding.alertDescriptionText.isVisible = params.description.isNotEmpty()
        binding.alertDescriptionText.text = params.description
        binding.alertPositiveButton.applyTo(params.positiveButtonText, doOnPositive)
        // An empty string counts the same as null here, and it switches to the okay button with
        // the positive text and callback.
        if (params.negativeButtonText.isNullOrEmpty()) {
            // Without a negative action only the single "okay" button is shown
            binding.alertNegativeButton.isGone = true
            binding.alertPositiveButton.isGone = true
            binding.alertOkayButton.isVisible = true
            binding.alertOkayButton.applyTo(params.positiveButtonText, doOnPositive)
        } else {
            binding.alertNegativeButton.applyTo(params.negativeButtonText, doOnNegative)
        }
    }

    private fun setWidthPercent(percentage: Int) {
        // For 85 on a screen 1080 px wide this gives 0.85 and a width of 918 px; the screen width
        // comes from the system metrics, and the height wraps the content.
        val percent = percentage.toFloat() / 100
        val percentWidth = Resources.getSystem().displayMetrics.widthPixels * percent
        dialog?.window?.setLayout(percentWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun setupAlertDialogWindow(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature has to run before the dialog receives its content view, which is why it
        // is called here, during dialog creation.
        window.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =
            object : Dialog(requireActivity(), theme) {
                // This override dismisses and calls doOnBack without checking the cancelable flag,
                // so the back key closes the dialog even when isCancelable is false.
                override fun onBackPressed() {
                    dismiss()
                    doOnBack()
                }
            }
        dialog.setCancelable(params.isCancelable)
        dialog.setCanceledOnTouchOutside(params.isCanceledOnTouchOutside)
        dialog.window?.let { setupAlertDialogWindow(it) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is not attached here; DialogFragment installs the returned view as the dialog
        // content.
        _binding = FragmentDialogAlertBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed views; any later access to binding throws.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // The width is applied here, once the dialog window exists and holds its content.
        setWidthPercent(params.screenWidthPercent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    class Builder {
        /**
         * By default only a touch outside can cancel, and back is handled separately by the dialog
         * override.
         */
        private var isCancelable: Boolean = false
        private var isCanceledOnTouchOutside: Boolean = true
        private var screenWidthPercent: Int = DEFAULT_SCREEN_WIDTH_PERCENT
        private var titleData: AlertDialogTitleData? = null
        private var description: String = ""
        private var positiveButtonText: String = ""
        private var negativeButtonText: String? = null
        private var positiveListener: () -> Unit = {}
        private var negativeListener: () -> Unit = {}

        fun setCancelable(cancelable: Boolean) =
            apply { this.isCancelable = cancelable }

        fun setCanceledOnTouchOutside(cancelable: Boolean) =
            apply { this.isCanceledOnTouchOutside = cancelable }

        fun setDescription(description: String) =
            apply { this.description = description }

        fun setNegativeButtonText(
            negativeButtonText: String?,
            listener: () -> Unit = {}
        ) = apply {
            this.negativeButtonText = negativeButtonText
            this.negativeListener = listener
        }

        fun setPositiveButtonText(
            buttonText: String,
            listener: () -> Unit = {}
        ) = apply {
            this.positiveButtonText = buttonText
            this.positiveListener = listener
        }

        fun setScreenWidthPercent(value: Int) =
            apply {
                // Out-of-range values are clamped, so 30 becomes 50 and 120 becomes 100.
                this.screenWidthPercent =
                    value.coerceIn(
                        LOWEST_SCREEN_WIDTH_PERCENT.toInt(),
                        HIGHEST_SCREEN_WIDTH_PERCENT.toInt()
                    )
            }

        fun setTitleData(titleData: AlertDialogTitleData) =
            apply { this.titleData = titleData }

        fun build(): EditorAlertDialogFragment {
            // Title data is the only required setting; build throws IllegalStateException without
            // it.
            val titleData = checkNotNull(titleData) { "Title data must be set" }
            val params =
                Params(
                    isCancelable = isCancelable,
                    isCanceledOnTouchOutside = isCanceledOnTouchOutside,
                    screenWidthPercent = screenWidthPercent,
                    titleData = titleData,
                    description = description,
                    negativeButtonText = negativeButtonText,
                    positiveButtonText = positiveButtonText
                )
            return newInstance(params).apply {
                doOnPositive = positiveListener
                doOnNegative = negativeListener
            }
        }
    }

    /**
     * Holds every setting that has to survive in the argument bundle; the listeners are kept out
     * because lambdas are not parcelable.
     */
    @Parcelize
    private data class Params(
        val isCancelable: Boolean,
        val isCanceledOnTouchOutside: Boolean,
        val screenWidthPercent: Int,
        val titleData: AlertDialogTitleData,
        val description: String,
        val positiveButtonText: String,
        val negativeButtonText: String?
    ) : Parcelable

    companion object {

        const val TAG = "EditorAlertDialogFragment"

        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 85
        private const val EXTRA_ALERT_PARAMS = "EXTRA_ALERT_PARAMS"
        private const val LOWEST_SCREEN_WIDTH_PERCENT = 50L
        private const val HIGHEST_SCREEN_WIDTH_PERCENT = 100L
        /**
         * Zero is never a valid Android resource id, so it marks a title without an icon.
         */
        private const val NO_RESOURCE = 0

        /**
         * The only place that writes the argument bundle that the params property reads.
         */
        private fun newInstance(params: Params) =
            EditorAlertDialogFragment()
                .apply {
                    arguments =
                        bundleOf(
                            EXTRA_ALERT_PARAMS to params
                        )
                }
    }
}
