/*
 * Shows an app info panel as a fixed, fully expanded bottom sheet whose rows lead to rating,
 * sharing, feedback mail, terms and the privacy policy. onCreateView inflates the layout, then
 * onViewCreated configures the sheet behavior, binds each row's click to a private handler that
 * forwards to an action method, and fills in the version label. Most actions leave the app through
 * implicit intents started from the fragment, while terms opens an AlertDialog in place. The close
 * image or a back press dismisses the sheet.
 */
package unnamed

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R.id as ViewIds

class AppInfoBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_bottom_popup, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onPrivacyClicked(view: View) {
        openPrivacyPolicy()
    }

    private fun onRateClicked(view: View) {
        rateApp()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onShareClicked(view: View) {
        shareApp()
    }

    private fun onFeedbackClicked(view: View) {
        sendFeedback()
    }

    private fun onTermsClicked(view: View) {
        showTerms()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The inflated view's parent is the sheet container the BottomSheetBehavior is attached
        // to, so the behavior is looked up from it rather than from the view.
        val bottomSheetBehavior = BottomSheetBehavior.from(view.parent as View)
        // Opened fully with zero peek height, not hideable and not draggable, so dragging cannot
        // leave it half shown or hide it; the close image and back press dismiss it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetBehavior.setPeekHeight(0)
        bottomSheetBehavior.setHideable(false)
        bottomSheetBehavior.setDraggable(false)
        // The !! turns a layout without this id into an immediate crash here rather than a later
        // null click binding.
        val rateLayout = view.findViewById<LinearLayout>(ViewIds.rateLayout)!!
        rateLayout.setOnClickListener { onRateClicked(it) }
        val closeImage = view.findViewById<ImageView>(ViewIds.closeImage)!!
        closeImage.setOnClickListener { onCloseClicked(it) }
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed;
        // passing true registers it already enabled.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismiss()
            }
        })
        val shareLayout = view.findViewById<LinearLayout>(ViewIds.shareLayout)!!
        shareLayout.setOnClickListener { onShareClicked(it) }

        val feedbackLayout = view.findViewById<LinearLayout>(ViewIds.feedbackLayout)!!
        feedbackLayout.setOnClickListener { onFeedbackClicked(it) }

        val termsLayout = view.findViewById<LinearLayout>(ViewIds.termsLayout)!!
        termsLayout.setOnClickListener { onTermsClicked(it) }

        val privacyLayout = view.findViewById<LinearLayout>(ViewIds.privacyLayout)!!
        privacyLayout.setOnClickListener { onPrivacyClicked(it) }
        val versionTextView = view.findViewById<TextView>(R.id.versionTextView)!!
        // For a versionName of 2.1 the label reads "Version 2.1", or "Version N/A" when the
        // package lookup fails.
        val versionText = "Version ${getAppVersion()}"
        versionTextView.text = versionText
    }

    private fun rateApp() {
        val appPackageName = "com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker"
        // The market scheme targets an installed store app; when no activity handles it,
        // ActivityNotFoundException sends control to the web store address below.
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$appPackageName")
            )
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            )
            startActivity(intent)
        }
    }

    private fun openPrivacyPolicy() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.studio.example/privacy-policy/")
        )
        startActivity(intent)
    }

    private fun sendFeedback() {
        val emailSubject = "Feedback for Your App"
        val emailBody = "Dear developers,\n\nI would like to provide the following feedback:\n\n" +
                "\n--- Device Information ---\n" + getDeviceInfo()
        // ACTION_SENDTO with a mailto URI limits the match to email apps, and the subject and body
        // arrive prefilled with device details appended.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:support@studio.example")
            putExtra(Intent.EXTRA_SUBJECT, emailSubject)
            putExtra(Intent.EXTRA_TEXT, emailBody)
        }
        // With no email app installed the exception is only printed to the log and the user sees
        // nothing.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun shareApp() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app!")
        val shareMessage = "I found this amazing app. You should check it out!\n" +
                "https://play.google.com/store/apps/details?id=com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        // Wrapping in a chooser shows the app picker on every share instead of reusing a
        // remembered default.
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    private fun showTerms() {

        // requireContext throws if the fragment is no longer attached when the terms row is
        // tapped.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Terms and Conditions")
        builder.setMessage("Your terms and conditions text goes here.")
        builder.setPositiveButton("Accept") { dialog, which -> onAcceptTerms(dialog, which) }
        builder.setNegativeButton("Cancel") { dialog, which -> onCancelTerms(dialog, which) }
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    private fun onAcceptTerms(dialog: DialogInterface, which: Int) {
        // Handle "Accept" button click
    }

    /**
     * Cancel closes the terms dialog explicitly; its dialog argument is the same AlertDialog built
     * in showTerms.
     */
    private fun onCancelTerms(dialog: DialogInterface, which: Int) {
        // Handle "Cancel" button click
        dialog.dismiss()
    }

    /**
     * Looks up this app's own package info with no extra flags; a NameNotFoundException is logged
     * and yields "N/A".
     */
    private fun getAppVersion(): String {
        return try {
            val pInfo: PackageInfo = requireActivity().packageManager
                .getPackageInfo(requireActivity().packageName, 0)
            pInfo.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "N/A"
        }
    }

    private fun getDeviceInfo(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val androidVersion = Build.VERSION.RELEASE
        val sdkVersion = Build.VERSION.SDK_INT

        // Produces four labelled lines, for example ending in "SDK Version: 34", appended to the
        // feedback mail body.
        return "Manufacturer: $manufacturer\nModel: $model\nAndroid Version: $androidVersion\nSDK Version: $sdkVersion"
    }

}
