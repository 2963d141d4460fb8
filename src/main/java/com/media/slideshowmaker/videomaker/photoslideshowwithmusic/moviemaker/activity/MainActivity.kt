/*
 * Acts as the home screen. It shows the app's version name and wires the settings, template and AI
 * buttons at once. The three editor buttons get click handlers only after the editor reports a
 * licensed state; otherwise they are disabled. Every editor flow (camera picture-in-picture,
 * picture-in-picture with a picked video, drafts) is launched through cameraLauncher. Its
 * ExportResult passes through an interstitial and, on a success with at least one video, is
 * forwarded to another activity by an implicit intent.
 */
package com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.ads.InterstitialAdManager
import app.di.ExportResultContract
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.MyApplication
import unnamed.AppInfoBottomSheet

class MainActivity : AppCompatActivity() {

    lateinit var btnSetting: LinearLayout
    lateinit var btnTemplate: LinearLayout
    lateinit var btnAiMagic: LinearLayout
    lateinit var btnVideoEditor: LinearLayout
    lateinit var btnPiPVideoEditor: LinearLayout
    lateinit var btnDraftsVideoEditor: LinearLayout

    /**
     * Both launchers are registered as fields because the Activity Result API only allows
     * registration before the activity reaches STARTED; registering inside a click handler would
     * throw.
     */
    private val cameraLauncher = registerForActivityResult(ExportResultContract()) { result ->
        onExportResult(result)
    }

    /**
     * GetContent hands back null when the user backs out of the picker; onPipUriPicked filters
     * that out.
     */
    private val pickVideoLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        onPipUriPicked(uri)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new)

        // The !! makes a missing view id fail here, at creation, instead of at the first click.
        btnSetting = findViewById<LinearLayout>(R.id.btnSetting)!!
        btnTemplate = findViewById<LinearLayout>(R.id.btnTemplate)!!
        btnAiMagic = findViewById<LinearLayout>(R.id.btnAiMagic)!!
        btnVideoEditor = findViewById<LinearLayout>(R.id.btnVideoEditor)!!
        btnPiPVideoEditor = findViewById<LinearLayout>(R.id.btnPiPVideoEditor)!!
        btnDraftsVideoEditor = findViewById<LinearLayout>(R.id.btnDraftsVideoEditor)!!

        val tvVersion = findViewById<TextView>(R.id.versionTextView)!!
        tvVersion.text = "Version ${getVersionName()}"
        btnSetting.setOnClickListener { onSettingClick(it) }
        btnTemplate.setOnClickListener { onTemplateClick(it) }
        btnAiMagic.setOnClickListener { onAiMagicClick(it) }

        // Editor buttons are set up once the license state is known; without an editor (the
        // licence was refused) they are disabled at once.
        val editor = (application as MyApplication).editor ?: return updateLicenseButtons(false)
        // The callback receives the licensed flag, and updateLicenseButtons handles both outcomes,
        // so the editor buttons stay without listeners until it runs.
        editor.getLicenseState {
            updateLicenseButtons(it)
        }

    }

    private fun onVideoPickerClick(view: View) {
        // The picker is launched from the callback handed to InterstitialAdManager, not directly,
        // so when it opens depends on that manager.
        InterstitialAdManager { launchVideoPicker() }.showInterstitial(this, true)
    }

    private fun launchVideoPicker() {
        pickVideoLauncher.launch("video/*")
    }

    private fun onDraftsClick(view: View) {
        startDraftsEditor()
    }

    private fun onPipEditorClick(view: View) {
        startPipEditor()
    }

    private fun onPipUriPicked(uri: Uri?) {
        // Uri.EMPTY is also startPipEditor's default for a start without a video, so rejecting it
        // and null means a cancelled pick opens nothing.
        if (uri != Uri.EMPTY && uri != null) {
            startPipEditor(uri)
        }
    }

    private fun onExportResult(result: ExportResult) {
        InterstitialAdManager { handleExportResult(result) }.showInterstitial(this, true)
    }

    private fun handleExportResult(result: ExportResult) {
        // firstOrNull guards an empty list: a Success with no videos opens nothing.
        if (result is ExportResult.Success
            && result.videoList.firstOrNull() != null
        ) {
            openExportedVideo(result)
        }
    }

    private fun openExportedVideo(result: ExportResult) {
        if (result is ExportResult.Success) {
            // The action is the export_action_name resource formatted with this package name, so
            // the receiving activity must declare an intent filter for exactly that action.
            val intent = Intent(getString(R.string.export_action_name, packageName))
            intent.putExtra("EXTRA_EXPORTED_SUCCESS", result)

            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                Toast.makeText(this, "No activity found to handle the intent", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Called without an argument by the video editor button and with the picked URI by the picker
     * path. Either way the export comes back through cameraLauncher to onExportResult.
     */
    private fun startPipEditor(uri: Uri = Uri.EMPTY) {
        val intent = VideoCreationActivity.startFromCamera(
            this,
            PipConfig(uri, true),
            null,
            null
        )
        cameraLauncher.launch(intent)
    }

    private fun startDraftsEditor() {
        val intent = VideoCreationActivity.startFromDrafts(this)
        cameraLauncher.launch(intent)
    }


    /**
     * Falls back to "N/A" only when the package lookup throws NameNotFoundException.
     */
    private fun getVersionName(): String {
        return try {
            val packageManager: PackageManager = packageManager
            val packageInfo: PackageInfo =
                packageManager.getPackageInfo(packageName, 0)
            packageInfo.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "N/A"
        }
    }

    /**
     * Mapping when licensed: btnVideoEditor opens camera picture-in-picture with no source video,
     * btnPiPVideoEditor shows an interstitial and then the video picker, and btnDraftsVideoEditor
     * opens drafts.
     */
    private fun updateLicenseButtons(licensed: Boolean) {
        if (licensed) {
            btnVideoEditor.setOnClickListener { onPipEditorClick(it) }
            btnPiPVideoEditor.setOnClickListener { onVideoPickerClick(it) }
            btnDraftsVideoEditor.setOnClickListener { onDraftsClick(it) }
        } else {
            btnVideoEditor.isEnabled = false
            btnPiPVideoEditor.isEnabled = false
            btnDraftsVideoEditor.isEnabled = false
        }

    }


    private fun onSettingClick(view: View?) {
        val bottomSheet = AppInfoBottomSheet()
        // The fragment has not been added yet, so its tag is still null here.
        bottomSheet.show(supportFragmentManager, bottomSheet.tag)

    }

    private fun onTemplateClick(view: View?) {

    }

    private fun onAiMagicClick(view: View?) {

    }

}
