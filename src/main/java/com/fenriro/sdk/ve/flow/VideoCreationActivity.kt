/*
 * Hosts the whole video creation flow in one activity. It reads the entry point and inputs from
 * the launching Intent, checks the license and SDK support, and gets the permissions that entry
 * point needs. It then swaps camera, trimmer, editor, cover, auto-cut and effect screens in a
 * single fragment container. Screens report back through the callback interfaces the class
 * implements, and each callback becomes a fragment transaction or a view model call. Import and
 * export progress arrive as LiveData and drive the ViewState, which blocks back navigation while
 * work runs. viewModel exists only after the license check in onCreate passes, so lifecycle
 * methods guard on it.
 */
package com.fenriro.sdk.ve.flow

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.OnDraftResultHandler
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.ext.isNotNullOrEmpty
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.CameraPermissionRequestConsumer
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.InfoAlertDialogFragment
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.getPermissionsForCamera
import com.fenriro.sdk.core.ui.ext.getPermissionsForStorage
import com.fenriro.sdk.core.ui.ext.makeSystemWindowsTransparent
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.removeAllFragmentsImmediate
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.core.ui.ext.shouldShowRequestPermissionsRationale
import com.fenriro.sdk.core.ui.ext.showInfoAlertDialog
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.ve.analytics.FlowInternalAnalyticsEvent
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.containsPipVideo
import com.fenriro.sdk.ve.domain.toVideoRecordRange
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.flow.databinding.ActivityVideoCreationBinding
import com.fenriro.sdk.veui.data.CoverActionCallback
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.LoadingType
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.ext.popFragmentByTag
import com.fenriro.sdk.veui.ext.startApplicationSettings
import com.fenriro.sdk.veui.ui.OnExportHandler
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.autocut.AutoCutFragment
import com.fenriro.sdk.veui.ui.cover.ExtendedCoverImageFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.interaction.EditorInteractionsDialog
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoFragment
import com.fenriro.sdk.veui.ui.sticker.EditorStickersDialog
import com.fenriro.sdk.veui.ui.text.TextOnMaskFragment
import com.fenriro.sdk.veui.ui.text.JallaLioFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import app.timeline.blur.BlurEffectEditorFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Stack
import kotlin.reflect.KClass

/**
 * Implements the callbacks of the hosted screens, so fragments drive navigation by calling the
 * activity rather than each other.
 */
class VideoCreationActivity :
    AppCompatActivity(),
    VideoTrimmerFragment.ActionCallback,
    CameraFragment.OnActionCallback,
    EditorFragment.OnActionCallback,
    AutoCutFragment.OnActionCallback,
    CoverActionCallback,
    OnObjectEffectEditorActionHandler,
    OnTextEffectChangeHandler,
    OnStickerEffectChangeHandler,
    OnGalleryResultHandler,
    OnDraftResultHandler {

    /**
     * Each factory returns an Intent for the caller to start. It fixes the EntryPoint, blanks the
     * inputs that entry point does not use, and delegates to buildIntentInternal.
     */
    companion object {
        /**
         * Entry point value to start Video Creation Flow from camera
         * with option to gallery or predefined videos
         */
        @JvmStatic
        fun startFromCamera(
            context: Context,
            // For default camera - keep null
            pictureInPictureConfig: PipConfig? = null,
            // Data that will be sent to external export callback
            additionalExportData: Parcelable? = null,
            audioTrackData: TrackData? = null,
            extras: Bundle? = null
        ): Intent = buildIntentInternal(
            context = context,
            additionalExportData = additionalExportData,
            audioTrackData = audioTrackData,
            predefinedVideos = arrayOf(),
            config = pictureInPictureConfig,
            entryPoint = if (pictureInPictureConfig != null && pictureInPictureConfig.video != Uri.EMPTY) {
                // PIP is chosen only when a config is given and its video is not Uri.EMPTY. A
                // config whose video is Uri.EMPTY still reaches the camera as
                // EXTRA_PICTURE_IN_PICTURE_CONFIG, but under EntryPoint.CAMERA.
                EntryPoint.PIP
            } else {
                EntryPoint.CAMERA
            },
            predefinedDraft = null,
            extras = extras
        )

        /**
         * Entry point value to start Video Creation Flow from trimmer even on start
         */
        @JvmStatic
        fun startFromTrimmer(
            context: Context,
            predefinedVideos: Array<Uri>,
            // Data that will be sent to external export callback
            additionalExportData: Parcelable? = null,
            audioTrackData: TrackData? = null,
            extras: Bundle? = null
        ): Intent = buildIntentInternal(
            context = context,
            additionalExportData = additionalExportData,
            audioTrackData = audioTrackData,
            predefinedVideos = predefinedVideos,
            config = null,
            entryPoint = EntryPoint.TRIMMER,
            predefinedDraft = null,
            extras = extras
        )

        /**
         * Entry point value to start Video Creation Flow from drafts even on start
         */
        @JvmStatic
        fun startFromDrafts(
            context: Context,
            predefinedDraft: Draft? = null,
            extras: Bundle? = null
        ): Intent = buildIntentInternal(
            context = context,
            additionalExportData = null,
            audioTrackData = null,
            predefinedVideos = arrayOf(),
            config = null,
            entryPoint = EntryPoint.DRAFTS,
            predefinedDraft = predefinedDraft,
            extras = extras
        )

        /**
         * Entry point value to start Video Creation Flow from editor even on start
         */
        @JvmStatic
        fun startFromEditor(
            context: Context,
            predefinedVideos: Array<Uri>,
            // Data that will be sent to external export callback
            additionalExportData: Parcelable? = null,
            audioTrackData: TrackData? = null,
            extras: Bundle? = null
        ): Intent = buildIntentInternal(
            context = context,
            additionalExportData = additionalExportData,
            audioTrackData = audioTrackData,
            predefinedVideos = predefinedVideos,
            config = null,
            entryPoint = EntryPoint.EDITOR,
            predefinedDraft = null,
            extras = extras
        )

        /**
         * Entry point value to start Video Creation Flow from gallery on start
         */
        @JvmStatic
        fun startFromGallery(
            context: Context,
            // Data that will be sent to external export callback
            additionalExportData: Parcelable? = null,
            extras: Bundle? = null
        ): Intent = buildIntentInternal(
            context = context,
            additionalExportData = additionalExportData,
            audioTrackData = null,
            predefinedVideos = arrayOf(),
            config = null,
            entryPoint = EntryPoint.GALLERY,
            predefinedDraft = null,
            extras = extras
        )

        /**
         * Writes every extra even when its value is null, so the lazy readers below get null or an
         * empty array back. The extras Bundle holds caller options such as
         * ENABLE_RECORDING_WITHOUT_MASK and EXTRA_THEME, which no factory sets by itself.
         */
        private fun buildIntentInternal(
            context: Context,
            additionalExportData: Parcelable?,
            audioTrackData: TrackData?,
            predefinedVideos: Array<Uri>,
            config: PipConfig?,
            entryPoint: EntryPoint,
            predefinedDraft: Draft?,
            extras: Bundle?
        ) = Intent(context, VideoCreationActivity::class.java).apply {
            putExtra(EXTRA_ADDITIONAL_EXPORT_DATA, additionalExportData)
            putExtra(EXTRA_AUDIO_TRACK_DATA, audioTrackData)
            putExtra(EXTRA_PREDEFINED_VIDEOS, predefinedVideos)
            putExtra(EXTRA_PICTURE_IN_PICTURE_CONFIG, config)
            // Stored as a Serializable and read back with getSerializableExtra and a non-null
            // cast, so every Intent that starts this activity must carry it.
            putExtra(EXTRA_ENTRY_POINT, entryPoint)
            putExtra(EXTRA_PREDEFINED_DRAFT, predefinedDraft)

            // Always at least an empty Bundle, so onCreate and the view model receive a Bundle
            // even when the caller passes none.
            putExtra(EXTRA_BUNDLE, extras ?: Bundle())
        }

        /**
         * Public, unlike the other keys, so code outside this class can use the same key for the
         * additional export data.
         */
        const val EXTRA_ADDITIONAL_EXPORT_DATA = "EXTRA_ADDITIONAL_EXPORT_DATA"
        private const val EXTRA_AUDIO_TRACK_DATA = "EXTRA_AUDIO_TRACK_DATA"
        private const val EXTRA_BUNDLE = "EXTRA_BUNDLE"
        private const val EXTRA_ENTRY_POINT = "EXTRA_ENTRY_POINT"
        private const val EXTRA_PICTURE_IN_PICTURE_CONFIG =
            "EXTRA_PICTURE_IN_PICTURE_CONFIG"
        private const val EXTRA_PREDEFINED_DRAFT = "EXTRA_PREDEFINED_DRAFT"
        private const val EXTRA_PREDEFINED_VIDEOS = "EXTRA_PREDEFINED_VIDEOS"

        /**
         * Read from the EXTRA_BUNDLE in onCreate. A missing key or a value of 0 keeps the manifest
         * theme.
         */
        private const val EXTRA_THEME = "EXTRA_THEME"

        const val TAG = "VideoCreationActivity"
    }

    /**
     * Injected through Koin. It is called with the result on each export Success, and without a
     * result when export runs in the background or on the special editor path.
     */
    private val exportResultHandler: ExportResultHandler by inject()
    /**
     * Decides in shouldGoToTrimmer whether imported gallery media opens the trimmer.
     */
    private val navigationToTrimHandler: MediaNavigationProcessor by inject()

    /**
     * The Intent readers are lazy with no synchronisation, so they are read only on the main
     * thread, each at most once per activity instance. This cast fails if the extra is missing.
     */
    private val entryPoint: EntryPoint by lazy(LazyThreadSafetyMode.NONE) {
        intent.getSerializableExtra(EXTRA_ENTRY_POINT) as EntryPoint
    }

    private val additionalExportData: Parcelable? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra(EXTRA_ADDITIONAL_EXPORT_DATA)
    }
    private val audioTrack: TrackData? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra(EXTRA_AUDIO_TRACK_DATA)
    }
    /**
     * Elements come back as Parcelable and are cast one by one to Uri. An absent extra gives an
     * empty array, which makes the EDITOR and TRIMMER entry points open nothing.
     */
    private val predefinedVideos: Array<Uri> by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableArrayExtra(EXTRA_PREDEFINED_VIDEOS)?.map { it as Uri }?.toTypedArray() ?: arrayOf()
    }
    /**
     * Defaults to true when the caller's Bundle lacks the key. The value is forwarded to the
     * camera, trimmer, editor, cover and draft setup.
     */
    private val enableRecordingWithoutMask: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        (intent.extras?.getBundle(EXTRA_BUNDLE) ?: Bundle()).getBoolean("ENABLE_RECORDING_WITHOUT_MASK", true)
    }
    private val pictureInPictureConfig: PipConfig? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra(EXTRA_PICTURE_IN_PICTURE_CONFIG)
    }

    /**
     * Set at the end of startEditorFlow. When true, onStart only reveals the container, since the
     * fragments came back with the saved state.
     */
    private var isStateRestored = false
    /**
     * Keeps a draft from being applied twice, because onDraftsPermissionsGranted can run on every
     * onStart while permissions stay granted.
     */
    private var isPredefinedDraftAlreadySet = false
    /**
     * The same guard for the gallery, which would otherwise reopen on each onStart.
     */
    private var isGalleryAlreadyOpened = false
    private val predefinedDraft: Draft? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra(EXTRA_PREDEFINED_DRAFT)
    }

    /**
     * 0 means no theme override. The field is public, so other code can read which theme is in
     * use.
     */
    var themeId: Int = 0

    /**
     * ViewStateObserver shows the loading screen at progress 0, publishes later progress to it,
     * and hides it again on Normal.
     */
    private var viewState: ViewState by ViewStateObserver(ViewState.Normal, this)

    /**
     * One observer serves every import. mode must be set before observe; it holds the mode of the
     * latest import, and the success and failure branches pass it on.
     */
    private val videoImportProcessObserver = object : Observer<Event<VideoCreationViewModel.VideoImportProcess>> {

        lateinit var mode: OpenGalleryMode

        override fun onChanged(event: Event<VideoCreationViewModel.VideoImportProcess>) {
            // A null from getContentIfNotHandled, such as a redelivered event, falls to the else
            // branch and is only logged.
            when (val state = event.getContentIfNotHandled()) {
                is VideoCreationViewModel.VideoImportProcess.InProgress -> {
                    // Each progress update replaces the ViewState, so back presses are ignored
                    // until Success or Failure sets Normal.
                    viewState = ViewState.ImportVideo(state.progress)
                }
                is VideoCreationViewModel.VideoImportProcess.Success -> {
                    viewState = ViewState.Normal

                    handleVideoRangeList(state.videoRangeList, mode)
                }
                is VideoCreationViewModel.VideoImportProcess.Failure -> {
                    viewState = ViewState.Normal

                    handleVideoCreationFailed(state, mode)
                }
                else -> {
                    Log.w(TAG, "Unhandled state - $state")
                }
            }
        }
    }

    /**
     * The top fragment serves as export handler only if it implements OnExportHandler. Otherwise
     * the handler calls are skipped, but the ViewState still changes.
     */
    private val videoExportProcessObserver: Observer<ExportResult> = Observer { exportResult ->
        val topFragment = getCurrentFragment()
        val exportHandler = topFragment as? OnExportHandler
        // Captured before the ViewState is updated below, so the stop and finish callbacks can
        // tell whether an export was running when this result arrived.
        val currentViewState = viewState

        // Reports a stop only if the previous state was ExportVideo. A Stopped or Inactive result
        // delivered while idle, such as a first value on observe, reaches no fragment.
        val onExportStopped: () -> Unit = {
            if (currentViewState is ViewState.ExportVideo) {
                exportHandler?.onExportStopped(false)
            }
        }

        when (exportResult) {
            is ExportResult.Progress -> {
                viewState = ViewState.ExportVideo(exportResult.percentage)

                // this.exportResult still holds the previous result until the last line, so
                // onExportStarted fires once per export. Inactive followed by Progress(10) starts
                // it; a following Progress(20) does not.
                if (this.exportResult !is ExportResult.Progress) {
                    exportHandler?.onExportStarted()
                }
            }
            is ExportResult.Success -> {
                viewState = ViewState.Normal
                // Runs for every Success, even one delivered while no export view state was
                // active.
                exportResultHandler.doAction(this, exportResult)

                if (currentViewState is ViewState.ExportVideo) {
                    // The view model decides whether the flow ends with this export. Otherwise the
                    // fragment is told to close its export UI.
                    if (viewModel.forceFinishAfterExport(exportResult)) {
                        finish()
                    } else {
                        exportHandler?.onExportFinished()
                    }
                }
            }
            is ExportResult.Error -> {
                viewState = ViewState.Normal
                showSnackbar(binding.videoCreationParentView, exportResult.type.messageResId)

                onExportStopped()
            }
            is ExportResult.Stopped -> {
                viewState = ViewState.Normal
                onExportStopped()

                // Only an INTERRUPT stop offers a restart. Other reasons, such as CANCEL, just
                // return to Normal.
                if (exportResult.reason == ExportStopReason.INTERRUPT) {
                    showExportInterruptedConfirmationDialog()
                }
            }
            is ExportResult.Inactive -> {
                viewState = ViewState.Normal
                onExportStopped()
            }
        }
        // Stored last so the Progress branch above compares against the previous result.
        this.exportResult = exportResult
    }

    /**
     * Holds work that cannot run while the fragment manager state is saved. onTrimmerReady fills
     * it and the end of onStart drains it. push and pop both act on the head, so the newest task
     * runs first.
     */
    private val pendingOnStartTasks: LinkedList<() -> Unit> = LinkedList()

    internal lateinit var binding: ActivityVideoCreationBinding
    internal lateinit var viewModel: VideoCreationViewModel

    private lateinit var requestGalleryPermissions: ActivityResultLauncher<Array<String>>
    private lateinit var requestCameraPermissions: ActivityResultLauncher<Array<String>>
    private lateinit var requestRequiredPermissions: ActivityResultLauncher<Array<String>>
    private lateinit var requestExportPermissions: ActivityResultLauncher<Array<String>>
    private lateinit var requestPermissionsToRestoreSession: ActivityResultLauncher<Array<String>>

    /**
     * registerForActivityResult must be called before the activity reaches STARTED. Calling it
     * during construction meets that rule, also on recreation.
     */
    init {
        setUpPermissionsRequests()
    }

    /**
     * Backs handleOneActionPerInterval on the revoked-license button.
     */
    private val actionHandler: ActionPerIntervalHandler by lazy(LazyThreadSafetyMode.NONE) {
        ActionPerIntervalHandler()
    }

    /**
     * Kept in a field because the restore-permission launcher, registered at construction, must
     * run the action that onRestoreSession builds later.
     */
    private var restoreSessionAction: () -> Unit = {}

    /**
     * The previous export result, compared in the export observer. It stays Inactive until the
     * first result arrives.
     */
    private var exportResult: ExportResult = ExportResult.Inactive

    /**
     * Ignores the given animations and always passes slide_down and slide_up to the superclass,
     * whatever the caller asks for.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(
            com.fenriro.sdk.veui.R.anim.slide_down,
            com.fenriro.sdk.veui.R.anim.slide_up
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and inflation so the layout picks it up.
        themeId = (intent.extras?.getBundle(EXTRA_BUNDLE) ?: Bundle()).getInt(EXTRA_THEME)
        if (themeId != 0) {
            setTheme(themeId)
        }
        super.onCreate(savedInstanceState)
        binding = ActivityVideoCreationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without Video Editor support the activity finishes at once, and viewModel is never
        // created.
        if (!VideoEditorLicenceUtils.supportsVeSdk) {
            Log.w(TAG, "Your license does not support Video Editor SDK")
            finish()
        } else {
            // The license check runs in a coroutine tied to the lifecycle. startEditorFlow runs
            // only if the license is valid, so viewModel may stay uninitialized while other
            // lifecycle callbacks run.
            lifecycleScope.launch {
                if (FenriroLicenseManager.isLicenseValid()) {
                    startEditorFlow(savedInstanceState)
                } else {
                    showRevokedLicenseState()
                }
            }
        }
    }

    /**
     * Covers the flow with the revoked-license view. Its button only closes the activity.
     */
    private fun showRevokedLicenseState() {
        binding.revokedLicenseParentView.root.visibility = View.VISIBLE

        binding.revokedLicenseParentView.revokedLicenseButton.handleOneActionPerInterval(actionHandler) {
            finish()
        }
    }

    /**
     * Acts only when no draft was predefined. If the drafts provider answers RequestUi, its Intent
     * goes back to the provider with a no-op callback. A Content answer is dropped here.
     */
    internal fun addDraftsToBackStackIfNeeded() {
        if (predefinedDraft == null) {
            viewModel.draftsContentProvider.requestContent(this, Bundle()).also {
                if (it is ContentFeatureProvider.Result.RequestUi) {
                    viewModel.draftsContentProvider.handleResult(
                        WeakReference(this),
                        it.intent,
                        {}
                    )
                }
            }
        }
    }

    private fun startEditorFlow(savedInstanceState: Bundle?) {
        // Must come first: everything after it, and the guards in onStart, onStop and onDestroy,
        // depend on viewModel being initialized.
        viewModel = getViewModel()

        viewModel.onCreate(intent.extras?.getBundle(EXTRA_BUNDLE) ?: Bundle())

        makeSystemWindowsTransparent()
        // For a PIP entry on a device without PIP support, this shows a snackbar and finishes the
        // activity.
        verifyProtectedFeatures { finish() }

        // Fragments restored from saved state are removed when permissions are missing, so no
        // screen runs without them. onStart then builds the flow again once the permissions are
        // granted.
        if (!permissionsGranted(getRequiredPermissions())) {
            supportFragmentManager.removeAllFragmentsImmediate()
        }

        viewModel.refreshExportFlow()

        observeData()

        onVideoEditorOpened()
        // Set last. onStart reads it to tell a recreated activity from a fresh start.
        isStateRestored = savedInstanceState != null
    }

    private fun onVideoEditorOpened() {
        InternalSdkAnalytics.report(FlowInternalAnalyticsEvent.VideoEditorOpened(entryPoint))
    }

    /**
     * Runs on every return to the foreground, so each branch below must be safe to repeat. The
     * handlers it reaches use flags or fragment checks for that.
     */
    override fun onStart() {
        super.onStart()

        if (::viewModel.isInitialized) {
            if (!viewModel.supportsEditor()) {
                showSdkNotSupportedDialog()
            } else if (permissionsGranted(getRequiredPermissions())) {
                // A restored activity already has its fragments back, so only the container is
                // revealed.
                if (isStateRestored) {
                    showFragmentContainer()
                } else {
                    onRequiredPermissionsGranted()
                }
            } else if (shouldShowRequestPermissionsRationale(getRequiredPermissions())) {
                // The rationale dialog retries the request from its button and finishes the
                // activity on back.
                supportFragmentManager.showInfoAlertDialog(
                    msg = getAlertMessageOnDeniedPermissions(),
                    btnTitle = getString(com.fenriro.sdk.core.ui.R.string.permission_dialog_allow),
                    onBtnClick = {
                        requestRequiredPermissions()
                    },
                    onBack = {
                        finish()
                    }
                )
            } else {
                requestRequiredPermissions()
            }

            // Drained after the permission branch, once the fragment manager accepts transactions
            // again.
            while (pendingOnStartTasks.isNotEmpty()) {
                pendingOnStartTasks.pop().invoke()
            }
        }
    }

    private fun observeData() {
        with(viewModel) {
            exportResultData.observe(this@VideoCreationActivity, videoExportProcessObserver)

            // Each session event is handled once. It carries the saved fragment stack, whether to
            // skip the restore prompt, and the entry point to restore for.
            sessionManager.lastSessionData.observe(this@VideoCreationActivity) { event ->
                event?.getContentIfNotHandled()?.let { args ->
                    onRestoreSession(args.session, args.forceRestore, args.entryPoint)
                }
            }
        }
    }

    override fun onStop() {
        if (::viewModel.isInitialized) {
            // Passes the current ViewState, so the view model sees whether import or export was in
            // progress when the activity left the foreground.
            viewModel.onStop(viewState)
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::viewModel.isInitialized) {
            // Effects are cleared after super.onDestroy, and only if the editor flow was started.
            viewModel.resetEffectRepository()
        }
    }

    /**
     * Call to confirm creating session by clicking new button
     */
    internal fun discardRestoreAction() {
        // Also runs from the restore dialog's negative button and when restore permissions are
        // denied. The saved session is dropped before the camera opens on a new one.
        viewModel.discardLastSessionAndCreateNew()
        openCamera()
    }

    private fun showProgressBar(visible: Boolean) {
        binding.progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hides the progress bar and reveals the container, which stays hidden until a screen is
     * ready.
     */
    internal fun showFragmentContainer() {
        showProgressBar(false)
        binding.videoCreationFragmentContainer.visibility = View.VISIBLE
    }

    /**
     * The positive button calls startExport directly, so the permission step in prepareExport is
     * skipped.
     */
    private fun showExportInterruptedConfirmationDialog() {
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(this),
            fragmentManager = supportFragmentManager,
            alertType = EditorAlertType.EXPORT_INTERRUPTED,
            doOnPositive = {
                startExport()
            }
        )
    }

    /**
     * Retries with the sources the view model kept from the failed import, in the same gallery
     * mode.
     */
    private fun showImportFailedConfirmationDialog(mode: OpenGalleryMode) {
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(this),
            fragmentManager = supportFragmentManager,
            alertType = EditorAlertType.IMPORT_FAILED,
            doOnPositive = {
                importGalleryResources(viewModel.videoImportSources, mode)
            }
        )
    }

    private fun showConfirmationDialogInternal(
        type: AlertType,
        cancellable: Boolean = false,
        onPositiveButtonClick: () -> Unit = {},
        onNewButtonClick: () -> Unit = {},
        onNegativeButtonClick: () -> Unit = {}
    ) {
        // Positional arguments must follow the provider's parameter order: context, manager, type,
        // cancellable, then the positive, new and negative actions.
        viewModel.confirmationDialogProvider.show(
            WeakReference(this),
            supportFragmentManager,
            type,
            cancellable,
            onPositiveButtonClick,
            onNewButtonClick,
            onNegativeButtonClick
        )
    }

    fun showEditor(editorArgs: EditorArgs) {
        val editorFragment = EditorFragment.newInstance(editorArgs)
        // In drafts mode the whole back stack is cleared first, so back from the editor does not
        // return to earlier screens. The drafts UI is then requested again if no draft was
        // predefined.
        if (viewModel.isDraftsMode) {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            addDraftsToBackStackIfNeeded()
        }
        supportFragmentManager.replaceFragment(
            editorFragment,
            "EditorFragment",
            R.id.videoCreationFragmentContainer,
            allowStateLoss = true
        )
    }

    private fun showTrimmer(
        videoRangeList: VideoRangeList,
        audioTrackData: TrackData?,
        aspect: AspectSettings?
    ) {
        // Chunked export is always off here. aspect is null except when the editor reopens the
        // trimmer with its AspectSettings.
        val trimmerFragment = VideoTrimmerFragment.newInstance(
            videoRangeList = videoRangeList,
            audioTrackData = audioTrackData,
            needToUseChunkedExport = false,
            targetAspect = aspect,
            enableRecordingWithoutMask = enableRecordingWithoutMask
        )
        with(supportFragmentManager) {
            // Added to the back stack so back returns to the screen that opened the trimmer.
            replaceFragment(
                trimmerFragment,
                "VideoTrimmerFragment",
                R.id.videoCreationFragmentContainer,
                allowStateLoss = true,
                addToBackStack = true
            )
        }
    }

    /**
     * Added on top rather than replacing, so the editor stays underneath. A null effect opens a
     * new interaction; otherwise the effect is looked up by uuid.
     */
    private fun showInteractionOnVideo(effect: ObjectEffect.InteractionEffect? = null) {
        val fragment = InteractionOnVideoFragment.newInstance(effect?.uuid)
        supportFragmentManager.addFragment(
            fragment,
            "InteractionOnVideoFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    /**
     * Shown as a dialog, outside the fragment container.
     */
    private fun showAddStickers() {
        EditorStickersDialog
            .newInstance()
            .show(supportFragmentManager, "EditorStickersDialog")
    }

    private fun showTextOnMask() {
        supportFragmentManager.addFragment(
            TextOnMaskFragment.newInstance(),
            "TextOnMaskFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    private fun showJallaLio(effect: ObjectEffect.TextEffect?) {
        // previousEffect is set before the fragment is added; null means a new text effect.
        val fragment = JallaLioFragment.newInstance().apply {
            previousEffect = effect
        }
        supportFragmentManager.addFragment(
            fragment,
            "JallaLioFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }


    private fun showSdkNotSupportedDialog() {
        // Both the button and back finish the activity, since nothing can run without editor
        // support.
        supportFragmentManager.showInfoAlertDialog(
            msg = getString(R.string.not_supported_dialog_description),
            btnTitle = getString(R.string.not_supported_dialog_close),
            onBtnClick = {
                finish()
            },
            onBack = {
                finish()
            }
        )
    }

    private fun showExtendedCoverImage() {
        // Replaces the editor in the container. The cover screen reports back through onCoverNext
        // or onCoverCancel.
        val coverFragment = ExtendedCoverImageFragment.newInstance(enableRecordingWithoutMask)
        with(supportFragmentManager) {
            replaceFragment(
                coverFragment,
                "ExtendedCoverImageFragm",
                R.id.videoCreationFragmentContainer,
                allowStateLoss = true
            )
        }
    }

    private fun importGalleryResources(
        resources: List<Uri>,
        mode: OpenGalleryMode
    ) {
        // Starts processing in the view model, then observes its import LiveData with the shared
        // observer. mode is set first because the observer reads it when the result arrives.
        viewModel.processSelectedResources(resources)

        val videoImportProcess = viewModel.videoImportProcess
        videoImportProcessObserver.mode = mode
        videoImportProcess.observe(this, videoImportProcessObserver)
    }

    private fun handleVideoRangeList(
        videoRangeList: VideoRangeList,
        mode: OpenGalleryMode
    ) {
        // An empty range list does nothing. NORMAL opens the trimmer with the recent music track,
        // but only if the navigation handler agrees. ADD_TO_TRIMMER appends to the open trimmer.
        // AUTOCUT replaces the content with an AutoCutFragment flagged false, while the editor
        // path passes true.
        if (videoRangeList.data.isNotEmpty()) {
            when (mode) {
                OpenGalleryMode.NORMAL -> {
                    if (shouldGoToTrimmer(videoRangeList.data)) {
                        showTrimmer(videoRangeList, viewModel.recentMusicTrack, null)
                    }
                }
                OpenGalleryMode.ADD_TO_TRIMMER -> {
                    getTrimmerFragment()?.addFromGallery(videoRangeList.data)
                }
                OpenGalleryMode.AUTOCUT -> {
                    supportFragmentManager.replaceFragment(
                        AutoCutFragment.newInstance(videoRangeList, false),
                        "AutoCut",
                        R.id.videoCreationFragmentContainer,
                        allowStateLoss = true
                    )
                }
                else -> Unit
            }
        }
    }

    private fun handleVideoCreationFailed(
        videoImportProcessFailure: VideoCreationViewModel.VideoImportProcess.Failure,
        mode: OpenGalleryMode
    ) {
        // A failure with a cause shows a snackbar, with its own message for a no-space error. A
        // failure without a cause that was not cancelled offers a retry. A cancelled failure
        // without a cause shows nothing.
        when {
            videoImportProcessFailure.cause != null -> {
                showSnackbar(binding.videoCreationParentView,
                    when (videoImportProcessFailure.cause) {
                        is NoSpaceLeftException -> com.fenriro.sdk.core.ui.R.string.err_no_space_left
                        else -> R.string.err_video_creation
                    }
                )
            }
            !videoImportProcessFailure.isCancelled -> showImportFailedConfirmationDialog(mode)
        }
        // Whatever was shown above, partial results of NORMAL and ADD_TO_TRIMMER imports are
        // cleared.
        when (mode) {
            OpenGalleryMode.NORMAL -> viewModel.clearMovies()
            OpenGalleryMode.ADD_TO_TRIMMER -> getTrimmerFragment()?.clearLastCreatedSlideshows()
            else -> Unit
        }
    }

    internal fun showExportLoadingScreen() {
        // Blurs the flow and shows a loading dialog whose cancel stops the export with reason
        // CANCEL.
        binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(true)

        viewModel.loadingDialogProvider.show(
            fragmentManager = supportFragmentManager,
            loadingType = LoadingType.EXPORT,
            doOnCancel = {
                viewModel.stopExport(ExportStopReason.CANCEL)
            }
        )
    }

    internal fun showExportDraftLoadingScreen() {
        // The same blur, but the draft export dialog has no cancel action.
        binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(true)
        viewModel.loadingDialogProvider.show(
            fragmentManager = supportFragmentManager,
            loadingType = LoadingType.EXPORT_DRAFT
        )
    }

    internal fun showImportLoadingScreen() {
        binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(true)
        // Cancelling also removes the import observer, so a result that still comes in is not
        // handled.
        viewModel.loadingDialogProvider.show(
            fragmentManager = supportFragmentManager,
            loadingType = LoadingType.IMPORT,
            doOnCancel = {
                viewModel.cancelVideoImportProcess(true)

                viewModel
                    .videoImportProcess
                    .removeObserver(videoImportProcessObserver)
            }
        )
    }

    /**
     * Restores the saved session. Unless [force] is set, the user is asked first.
     */
    private fun onRestoreSession(session: Stack<SdkBaseFragment>, force: Boolean, entryPoint: EntryPoint) {
        // An empty saved stack leaves nothing to restore: the session is reset with the launch
        // audio track and the camera opens.
        if (session.empty()) {
            viewModel.clearCurrentSession(audioTrack)
            openCamera()
        } else {
            // permissions of the restored session that are not granted yet
            val requiredPermissions = session
                .map {
                    // Camera screens need the camera permissions and every other screen needs the
                    // storage ones; distinct drops repeats. Example: a stack of CameraFragment and
                    // EditorFragment, with camera granted and storage not, leaves only the storage
                    // permissions.
                    when (it) {
                        is CameraFragment -> getPermissionsForCamera().asList()
                        else -> getPermissionsForStorage().asList()
                    }
                }
                .flatten()
                .distinct()
                .filter {
                    ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
                }

            // Each saved fragment replaces the previous one in the container in stack order,
            // bottom first, so the top of the stack ends up visible. In drafts mode the drafts UI
            // is requested first.
            restoreSessionAction = {
                if (entryPoint == EntryPoint.DRAFTS) {
                    addDraftsToBackStackIfNeeded()
                }
                session.forEach { fragment ->
                    supportFragmentManager.replaceFragment(
                        fragment,
                        fragment.javaClass.simpleName,
                        R.id.videoCreationFragmentContainer,
                        allowStateLoss = true
                    )
                }
                showFragmentContainer()
            }

            val doIfNeedPermissions: () -> Unit = {
                requestPermissionsToRestoreSession.launch(requiredPermissions.toTypedArray())
            }
            // With every permission granted, confirming restores the session. Otherwise confirming
            // requests the missing permissions, and the launcher callback then restores or
            // discards.
            val positiveAction = if (requiredPermissions.isEmpty()) restoreSessionAction else doIfNeedPermissions

            // force skips the prompt and restores even when permissions are missing.
            if (force) {
                restoreSessionAction()
            } else {
                // Both the new and negative buttons discard the saved session and open a fresh
                // camera.
                showConfirmationDialogInternal(
                    type = DraftAlertType.RESTORE,
                    onPositiveButtonClick = positiveAction,
                    onNewButtonClick = {
                        discardRestoreAction()
                    },
                    onNegativeButtonClick = ::discardRestoreAction
                )
            }
        }
    }

    /**
     * Registers the launchers of the permission requests
     */
    private fun setUpPermissionsRequests() {
        // Each launcher treats a request as granted only if every permission in it was granted.
        requestGalleryPermissions = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            val isGranted = grants.all { it.value }
            // The screen shown asked, the camera too, which starts the flow outside the back stack.
            (supportFragmentManager.findFragmentById(R.id.videoCreationFragmentContainer) as? GalleryPermissionRequestConsumer)
                ?.onGalleryPermissionsGranted(isGranted)

            // On denial the dialog points to the app settings. It has no back action, so the flow
            // stays open.
            if (!isGranted) {
                supportFragmentManager.showInfoAlertDialog(
                    msg = getString(com.fenriro.sdk.veui.R.string.permission_gallery_description_message),
                    btnTitle = getString(com.fenriro.sdk.core.ui.R.string.permission_dialog_settings),
                    onBtnClick = {
                        startApplicationSettings()
                    }
                )
            }
        }

        // Camera results go to getCurrentFragment(), while gallery results go to the fragment
        // found by the container id.
        requestCameraPermissions = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            val isGranted = grants.all { it.value }
            (getCurrentFragment() as? CameraPermissionRequestConsumer)
                ?.onCameraPermissionsGranted(isGranted)

            if (!isGranted) {
                supportFragmentManager.showInfoAlertDialog(
                    msg = getString(com.fenriro.sdk.veui.R.string.permission_camera_description_message),
                    btnTitle = getString(com.fenriro.sdk.core.ui.R.string.permission_dialog_settings),
                    onBtnClick = {
                        startApplicationSettings()
                    }
                )
            }
        }

        // On any denial, only the denied names are passed on; the handler picks the dialog from
        // them.
        requestRequiredPermissions = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionsMap ->
            if (permissionsMap.containsValue(false)) {
                val deniedPermissions = permissionsMap.filter { !it.value }.keys.toTypedArray()
                onRequiredPermissionsDenied(deniedPermissions)
            } else {
                onRequiredPermissionsGranted()
            }
        }

        // Only a denied WRITE_EXTERNAL_STORAGE stops the export. A denied POST_NOTIFICATIONS alone
        // still starts it: the map then has no storage key, the lookup gives null, and null is not
        // false.
        requestExportPermissions = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionsMap ->
            if (permissionsMap[Manifest.permission.WRITE_EXTERNAL_STORAGE] == false) {
                (getCurrentFragment() as? OnExportHandler)
                    ?.onExportStopped(true)
            } else {
                startExport()
            }
        }

        // Any denied permission discards the saved session and opens the camera. A full grant runs
        // the action stored by onRestoreSession.
        requestPermissionsToRestoreSession = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionsMap ->
            if (permissionsMap.containsValue(false)) {
                discardRestoreAction()
            } else {
                restoreSessionAction()
            }
        }
    }

    private fun onRequiredPermissionsGranted() {
        // Called from onStart on a fresh start with permissions granted, and from the
        // required-permission launcher. Each branch opens the first screen of its entry point;
        // DEFAULT does nothing.
        when (entryPoint) {
            EntryPoint.CAMERA, EntryPoint.PIP -> onCameraPermissionsGranted()
            EntryPoint.GALLERY -> onGalleryPermissionsGranted()
            EntryPoint.EDITOR -> onEditorPermissionsGranted()
            EntryPoint.TRIMMER -> onTrimmerPermissionsGranted()
            EntryPoint.DRAFTS -> onDraftsPermissionsGranted()
            EntryPoint.DEFAULT -> Unit
        }
    }

    private fun onCameraPermissionsGranted() {
        // Runs only when no screen is shown, so a repeated onStart does not restart the session.
        // Leftover info dialogs, such as the rationale one, are removed afterwards.
        if (getCameraFragment() == null && getEditorFragment() == null && getTrimmerFragment() == null && getCurrentFragment() == null) {
            viewModel.restoreSession(enableRecordingWithoutMask)

            supportFragmentManager.fragments.forEach {
                if (it is InfoAlertDialogFragment) {
                    supportFragmentManager
                        .beginTransaction()
                        .remove(it)
                        .commit()
                }
            }
        }
    }

    /**
     * The gallery opens only once, but the container is revealed on every call.
     */
    private fun onGalleryPermissionsGranted() {
        if (!isGalleryAlreadyOpened) {
            isGalleryAlreadyOpened = true
            openGallery()
        }
        showFragmentContainer()
    }

    private fun onEditorPermissionsGranted() {
        // Empty predefined videos leave the EDITOR and TRIMMER entries without a screen.
        if (predefinedVideos.isNotEmpty()) {
            openEditorWithPredefinedVideos()
        }
    }

    private fun onTrimmerPermissionsGranted() {
        if (predefinedVideos.isNotEmpty()) {
            openTrimmerWithPredefinedVideos()
        }
    }

    private fun onDraftsPermissionsGranted() {
        // Thumbnail caches are cleared on every call. A predefined draft is applied once. Without
        // one, the drafts provider either returns a draft directly or asks for its own UI, and the
        // container is revealed in both cases.
        viewModel.clearThumbCollectorsCache()
        predefinedDraft?.let { draft ->
            if (!isPredefinedDraftAlreadySet) {
                viewModel.setCurrentDraft(draft, isEditorNotInitialized = enableRecordingWithoutMask)
                isPredefinedDraftAlreadySet = true
            }
        } ?: kotlin.run {
            viewModel.draftsContentProvider.requestContent(applicationContext, Bundle()).also {
                when (it) {
                    is ContentFeatureProvider.Result.Content -> {
                        (it.content as Draft?)?.let { draft ->
                            if (!isPredefinedDraftAlreadySet) {
                                viewModel.setCurrentDraft(draft, isEditorNotInitialized = enableRecordingWithoutMask)
                                isPredefinedDraftAlreadySet = true
                            }
                        }
                        showFragmentContainer()
                    }
                    is ContentFeatureProvider.Result.RequestUi -> {
                        viewModel.draftsContentProvider.handleResult(
                            WeakReference(this),
                            it.intent,
                            {}
                        )
                        showFragmentContainer()
                    }
                    else -> {
                        Log.w(TAG, "Unhandled state - $it")
                    }
                }
            }
        }
    }

    /**
     * Returns the permissions that gate the whole flow for this entry point. DRAFTS without saved
     * drafts needs none and gets an empty array.
     */
    private fun getRequiredPermissions(): Array<String> = when (entryPoint) {
        EntryPoint.CAMERA, EntryPoint.PIP -> getPermissionsForCamera()
        EntryPoint.DRAFTS -> when (viewModel.hasDrafts) {
            true -> getPermissionsForStorage()
            else -> arrayOf()
        }
        else -> getPermissionsForStorage()
    }

    private fun getAlertMessageOnDeniedPermissions(): String = when (entryPoint) {
        EntryPoint.CAMERA, EntryPoint.PIP -> getString(com.fenriro.sdk.veui.R.string.permission_camera_description_message)
        EntryPoint.GALLERY, EntryPoint.DEFAULT -> getString(com.fenriro.sdk.veui.R.string.permission_gallery_description_message)
        EntryPoint.EDITOR -> getString(com.fenriro.sdk.veui.R.string.permission_editor_description_message)
        EntryPoint.TRIMMER -> getString(com.fenriro.sdk.veui.R.string.permission_trimmer_description_message)
        EntryPoint.DRAFTS -> getString(com.fenriro.sdk.veui.R.string.permission_drafts_description_message)
    }

    private fun onRequiredPermissionsDenied(permissions: Array<String>) {
        // Any camera screen is popped first. If every denied permission can still show a
        // rationale, the dialog asks again. If at least one cannot, which Android reports after a
        // permanent denial, the dialog points to settings. Example: CAMERA and RECORD_AUDIO
        // denied, with RECORD_AUDIO marked do not ask again, gives the settings dialog. Both
        // dialogs finish the activity on back.
        if (getCameraFragment() != null) {
            supportFragmentManager.popFragmentByTag("CameraFragment")
        }

        val isNeedAlertDialog = permissions.all { shouldShowRequestPermissionRationale(it) }

        if (isNeedAlertDialog) {
            supportFragmentManager.showInfoAlertDialog(
                msg = getAlertMessageOnDeniedPermissions(),
                btnTitle = getString(com.fenriro.sdk.core.ui.R.string.permission_dialog_allow),
                onBtnClick = {
                    requestRequiredPermissions()
                },
                onBack = {
                    finish()
                }
            )
        } else {
            supportFragmentManager.showInfoAlertDialog(
                msg = getAlertMessageOnDeniedPermissions(),
                btnTitle = getString(com.fenriro.sdk.core.ui.R.string.permission_dialog_settings),
                onBtnClick = {
                    startApplicationSettings()
                },
                onBack = {
                    finish()
                }
            )
        }

    }

    private fun openCamera() {
        // Sets the launch audio track as active, then replaces the content with a camera on a new
        // session.
        viewModel.setActiveAudioTrack(track = audioTrack)

        supportFragmentManager.replaceFragment(
            CameraFragment.newInstance(
                audioTrack, pictureInPictureConfig,
                startSession = CameraSessionType.NEW_SESSION,
                enableRecordingWithoutMaskState = bundleOf("ENABLE_RECORDING_WITHOUT_MASK" to enableRecordingWithoutMask)
            ),
            "CameraFragment",
            R.id.videoCreationFragmentContainer,
            allowStateLoss = true
        )
        // Runs the transaction at once, so getCameraFragment and similar lookups see the camera
        // right after this call.
        supportFragmentManager.executePendingTransactions()
    }

    private fun openGallery() {
        // Gallery state is prepared only when no gallery fragment exists. The media provider
        // either returns URIs directly or returns an Intent for its own UI. A null list becomes
        // empty, which handleGalleryResult treats as backing out.
        if (getGalleryFragment() == null) {
            viewModel.prepareBeforeOpeningOfGallery()
        }

        viewModel.requestMediaContent(this).also {
            when (it) {
                is ContentFeatureProvider.Result.RequestUi -> {
                    viewModel.handleMediaData(WeakReference(this), it.intent) { result ->
                        this.handleGalleryResult(OpenGalleryMode.NORMAL, result ?: listOf())
                    }
                }
                is ContentFeatureProvider.Result.Content -> {
                    this.handleGalleryResult(OpenGalleryMode.NORMAL, it.content as List<Uri>? ?: listOf())
                }
                else -> Unit
            }
        }
    }

    private fun openEditorWithPredefinedVideos() {
        // Does nothing if an editor is already shown or no predefined video could be prepared.
        // Otherwise the ranges are saved as the editor session and the editor opens with
        // exportFromSavedState set.
        if (getEditorFragment() == null) {
            val recordRanges = viewModel.preparePredefinedRecords(predefinedVideos, entryPoint)
            if (recordRanges.isNotEmpty()) {
                viewModel.saveEditorSession(recordRanges)
                val videoRangeList = VideoRangeList(recordRanges)
                showEditor(
                    EditorArgs(
                        exportFromSavedState = true,
                        containsPip = videoRangeList.containsPipVideo(),
                        videoRanges = videoRangeList,
                        enableRecordingWithoutMask = enableRecordingWithoutMask
                    )
                )
                showFragmentContainer()
            }
        }
    }

    private fun openTrimmerWithPredefinedVideos() {
        // Same checks for the trimmer, which gets the launch audio track and no target aspect.
        if (getTrimmerFragment() == null) {
            val recordRanges = viewModel.preparePredefinedRecords(predefinedVideos, entryPoint)
            if (recordRanges.isNotEmpty()) {
                showTrimmer(VideoRangeList(recordRanges), audioTrack, null)
                showFragmentContainer()
            }
        }
    }

    override fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>) {
        // An empty list means nothing was picked. NORMAL and AUTOCUT then back out, and
        // ADD_TO_TRIMMER pops any screen above the trimmer. FEATURE_BACKGROUND always pops back to
        // the camera and uses only the first URI, if there is one.
        when (mode) {
            OpenGalleryMode.NORMAL -> {
                if (uris.isNotEmpty()) {
                    importGalleryResources(uris, mode)
                } else {
                    onBackPressed()
                }
            }
            OpenGalleryMode.ADD_TO_TRIMMER -> {
                if (uris.isNotEmpty()) {
                    importGalleryResources(uris, mode)
                } else {
                    if (getCurrentFragment() !is VideoTrimmerFragment) {
                        getCurrentFragment()?.tag?.let {
                            supportFragmentManager.popFragmentByTag(it)
                        }
                    }
                }
            }
            OpenGalleryMode.FEATURE_BACKGROUND -> {
                if (getCurrentFragment() !is CameraFragment) {
                    getCurrentFragment()?.tag?.let {
                        supportFragmentManager.popFragmentByTag(it)
                    }
                }
                if (uris.isNotEmpty()) {
                    getCameraFragment()?.setResourceForBackground(uris.first())
                }
            }
            OpenGalleryMode.AUTOCUT -> {
                if (uris.isNotEmpty()) {
                    importGalleryResources(uris, mode)
                } else {
                    onBackPressed()
                }
            }
            else -> Unit
        }
    }

    private fun prepareExport() {
        // Export permissions depend on settings and Android version: notifications for background
        // export on API 33 and up, storage for publishing below API 29. Example: on API 28 with
        // publishing on, only WRITE_EXTERNAL_STORAGE is requested. On API 31 nothing is, and
        // export starts at once.
        val neededPermissions = mutableListOf<String>().apply {
            if (viewModel.provideExportInBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
            if (viewModel.shouldPublishVideo && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }.toTypedArray()

        if (neededPermissions.isNotEmpty()) {
            requestExportPermissions.launch(neededPermissions)
        } else {
            startExport()
        }
    }

    private fun startExport() {
        // Export runs with the additional data from the Intent. In background mode the result
        // handler is called right away, without waiting for a result.
        viewModel.exportData(additionalExportData)
        if (viewModel.provideExportInBackground) {
            exportResultHandler.doAction(this)
        }
    }

    /**
     * Returns the first match in the fragment manager's list order, or null.
     */
    private inline fun <reified T> findFragmentByType(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    private fun verifyProtectedFeatures(onExportStopped: () -> Unit) {
        // Only the PIP entry is checked: a PIP video on a device without PIP support shows a
        // snackbar and runs the given action.
        when (entryPoint) {
            EntryPoint.PIP -> {
                if (pictureInPictureConfig?.video?.isNotNullOrEmpty() == true && !viewModel.supportsPip) {
                    showSnackbar(binding.videoCreationParentView, R.string.pip_not_supported)
                    onExportStopped()
                }
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * The property and the function share a name. Inside the body, the name without parentheses is
     * the launcher property.
     */
    private fun requestCameraPermissions() =
        requestCameraPermissions.launch(getPermissionsForCamera())

    private fun requestGalleryPermissions() =
        requestGalleryPermissions.launch(getPermissionsForStorage())

    private fun requestRequiredPermissions() =
        requestRequiredPermissions.launch(getRequiredPermissions())

    /**
     * Converts the ranges to media entries and lets the injected processor decide. A false result
     * leaves the current screen in place.
     */
    private fun shouldGoToTrimmer(listOfVideoRecords: List<VideoRecordRange>): Boolean {
        val mediaList = viewModel.getListOfMedias(listOfVideoRecords)
        return navigationToTrimHandler.process(this, mediaList)
    }

    /**
     * Called by a fragment that needs the camera. The rationale dialog here has no back action, so
     * dismissing it keeps the flow open.
     */
    override fun onCameraPermissionsRequest() {
        if (shouldShowRequestPermissionsRationale(getPermissionsForCamera())) {
            supportFragmentManager.showInfoAlertDialog(
                msg = getString(com.fenriro.sdk.veui.R.string.permission_camera_description_message),
                btnTitle = getString(com.fenriro.sdk.core.ui.R.string.permission_dialog_allow),
                onBtnClick = {
                    requestCameraPermissions()
                }
            )
        } else {
            requestCameraPermissions()
        }
    }

    /**
     * The gallery counterpart of onCameraPermissionsRequest, using the storage permissions.
     */
    override fun onGalleryPermissionsRequest() {
        if (shouldShowRequestPermissionsRationale(getPermissionsForStorage())) {
            supportFragmentManager.showInfoAlertDialog(
                msg = getString(com.fenriro.sdk.veui.R.string.permission_gallery_description_message),
                btnTitle = getString(com.fenriro.sdk.core.ui.R.string.permission_dialog_allow),
                onBtnClick = {
                    requestGalleryPermissions()
                }
            )
        } else {
            requestGalleryPermissions()
        }
    }

    /**
     * The container stays hidden until the camera overlay is ready.
     */
    override fun onCameraOverlayReady() = showFragmentContainer()

    override fun onCameraOpenTrimmer(videos: List<VideoDetails>, audioTrackData: TrackData?) {
        // Entries that are already VideoRecordRange pass through unchanged and the rest are
        // converted. No aspect is forced.
        showTrimmer(
            videoRangeList = VideoRangeList(videos.map { it ->
                when (it) {
                    is VideoRecordRange -> it
                    else -> it.toVideoRecordRange()
                }
            }),
            audioTrackData = audioTrackData,
            aspect = null
        )
    }

    override fun onCameraOpenEditor(videos: List<VideoDetails>, audioTrackData: TrackData?) {
        // Unlike the trimmer path, every video is converted and the ranges are saved as the editor
        // session. The camera track is added to the music effects before the editor opens.
        val videoRanges = videos.map { it.toVideoRecordRange() }
        viewModel.saveEditorSession(videoRanges)
        viewModel.addCameraTrackToMusicEffects(videos, audioTrackData)

        val videoRangeList = VideoRangeList(videoRanges)
        showEditor(
            EditorArgs(
                containsPip = videoRangeList.containsPipVideo(),
                videoRanges = videoRangeList,
                enableRecordingWithoutMask = enableRecordingWithoutMask
            )
        )
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the window as the camera requests.
     */
    override fun cameraKeepScreenOn(keepOn: Boolean) {
        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onCameraOpenTextOnMask() {
        showTextOnMask()
    }

    override fun onCameraOpening(visible: Boolean) {
        showProgressBar(visible)
    }

    override fun onTrimmerOpenEditor(videoRanges: List<VideoRecordRange>, audioTrackData: TrackData?) {
        // The trimmed camera track is added to the music effects. Unlike onCameraOpenEditor, the
        // session is not saved here.
        viewModel.addTrimmedCameraTrackToMusicEffects(videoRanges, audioTrackData)
        val videoRangeList = VideoRangeList(videoRanges)
        showEditor(
            EditorArgs(
                containsPip = videoRangeList.containsPipVideo(),
                videoRanges = videoRangeList,
                enableRecordingWithoutMask = enableRecordingWithoutMask
            )
        )
    }

    override fun onTrimmerBack() {
        onBackPressed()
    }

    override fun onTrimmerReady() {
        // Pops whatever screen sits above the trimmer. A fragment transaction after
        // onSaveInstanceState can fail, so in that case the pop is queued and runs in onStart.
        if (getCurrentFragment() !is VideoTrimmerFragment) {
            getCurrentFragment()?.tag?.let {
                if (supportFragmentManager.isStateSaved) {
                    pendingOnStartTasks.push { supportFragmentManager.popFragmentByTag(it) }
                } else {
                    supportFragmentManager.popFragmentByTag(it)
                }
            }
        }
    }

    override fun onEditorWithAutoCutAppliedBack() {
        // Back from an editor opened after auto-cut pops the AutoCut entry when it lies right
        // below. Otherwise it pops one back stack entry.
        if (getPreviousFragment() is AutoCutFragment) {
            supportFragmentManager.popFragmentByTag("AutoCut")
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onEditorOpenTrimmer(
        videoRanges: VideoRangeList,
        audioTrackData: TrackData?,
        aspect: AspectSettings
    ) {
        showTrimmer(videoRanges, audioTrackData, aspect)
    }

    override fun onEditorAddInteractionOnVideo() {
        showInteractionOnVideo()
    }

    override fun onEditorBack() {
        onBackPressed()
    }

    override fun onEditorOpenInteractionOnVideo(effect: ObjectEffect.InteractionEffect) {
        showInteractionOnVideo(effect)
    }

    override fun onEditorOpenInteractions() {
        EditorInteractionsDialog.newInstance().show(supportFragmentManager, "EditorInteractionsDialog")
    }

    override fun onEditorOpenBlur(videoRanges: VideoRangeList, effect: ObjectEffect.BlurEffect?) {
        // Added to the back stack so back returns to the editor. A null effect creates a new blur.
        val fragment = BlurEffectEditorFragment.create(
            videoRanges,
            effect?.uuid
        )
        supportFragmentManager.replaceFragment(
            fragment,
            "BlurEditorFragment",
            R.id.videoCreationFragmentContainer,
            addToBackStack = true,
            allowStateLoss = true
        )
    }

    override fun onEditorHandleMusic(videoRanges: VideoRangeList) {
        // The launcher gets the container id and a weak reference, so it can show its own screen
        // in this container.
        viewModel.zenteToLauncher.launchZenteTo(
            R.id.videoCreationFragmentContainer,
            WeakReference(this),
            videoRanges
        )
    }

    override fun onEditorNext(special: Boolean, draft: Draft?) {
        // special drops the saved session and hands control to the export result handler without
        // exporting. Otherwise the cover provider decides: EXTENDED shows the cover screen first,
        // NONE goes straight to export, and other values do nothing. A given draft is exported in
        // every case.
        if (special) {
            viewModel.discardLastSessionAndCreateNew()
            exportResultHandler.doAction(this)
        } else {
            when (viewModel.coverProvider) {
                CoverProvider.EXTENDED -> showExtendedCoverImage()
                CoverProvider.NONE -> prepareExport()
                else -> Unit
            }
        }

        draft?.let { viewModel.exportDraft(this, it) }
    }

    override fun onEditorOpenAutoCut(videoRanges: VideoRangeList) {
        // This path flags AutoCut true, unlike the gallery auto-cut, which passes false.
        supportFragmentManager.replaceFragment(
            AutoCutFragment.newInstance(videoRanges, true),
            "AutoCut",
            R.id.videoCreationFragmentContainer,
            allowStateLoss = true
        )
    }

    override fun onCoverNext(coverUri: Uri) {
        // The cover is stored only if export parameters already exist. Export is prepared either
        // way.
        viewModel.exportParamsHolder.exportTaskParams?.coverUri = coverUri
        prepareExport()
    }

    override fun onCoverCancel() {
        onBackPressed()
    }

    override fun onAutoCutOpenEditor(videoRanges: List<VideoRecordRange>) {
        val videoRangeList = VideoRangeList(videoRanges)
        showEditor(
            EditorArgs(
                containsPip = videoRangeList.containsPipVideo(),
                videoRanges = videoRangeList,
                enableRecordingWithoutMask = enableRecordingWithoutMask
            )
        )
    }

    override fun handleAddObjectEffect(type: KClass<out ObjectEffect>, effect: ObjectEffect?) {
        // Interaction effects have their own editor callbacks, so nothing happens for them here.
        when (type) {
            ObjectEffect.TextEffect::class -> showJallaLio(effect as? ObjectEffect.TextEffect)
            ObjectEffect.StickerEffect::class -> showAddStickers()
            ObjectEffect.InteractionEffect::class -> Unit
        }
    }

    override fun handleCurrentDraftChanged(selectedDraft: Draft) {
        // The whole back stack is cleared and the progress bar is shown while the view model loads
        // the selected draft.
        showProgressBar(true)
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        viewModel.setCurrentDraft(selectedDraft, enableRecordingWithoutMask)
    }

    override fun handleOpenObjectEffectEditor(fragment: Fragment, tag: String) {
        // Added to the back stack so back returns to the screen that opened the effect editor.
        supportFragmentManager.replaceFragment(
            fragment,
            tag,
            R.id.videoCreationFragmentContainer,
            addToBackStack = true,
            allowStateLoss = true
        )
    }

    override fun onBackPressed() {
        // Back is ignored while importing or exporting. In Normal state the default handling runs,
        // and the activity also finishes once no back stack entry is left, so backing out of the
        // first screen closes the flow.
        when (viewState) {
            is ViewState.Normal -> {
                super.onBackPressed()
                if (supportFragmentManager.backStackEntryCount == 0) {
                    finish()
                }
            }
            else -> Unit
        }
    }

    /**
     * Resets the screen under the text editor after the editor closes.
     */
    override fun onTextEditorDone() {
        (getPreviousFragment() as? SdkBaseFragment)?.resetState()
    }

    override fun onTextEditorEffectAdded(bitmap: Bitmap?, appearanceParams: JallaLioAppearanceParams, duration: Float) {
        // Forwards to the first fragment that handles text effects. The activity is not in the
        // fragments list, so the call does not come back here.
        supportFragmentManager.fragments.filterIsInstance<OnTextEffectChangeHandler>().firstOrNull()?.onTextEditorEffectAdded(
            bitmap,
            appearanceParams,
            duration
        )
    }

    override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) {
        supportFragmentManager.fragments.filterIsInstance<OnTextEffectChangeHandler>().firstOrNull()
            ?.onTextEditorEffectRemoved(effect)
    }

    override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) {
        supportFragmentManager.fragments.filterIsInstance<OnTextEffectChangeHandler>().firstOrNull()
            ?.onTextEditorEffectChanged(effect)
    }

    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        // Forwards stickers the same way, through findFragmentByType.
        findFragmentByType<OnStickerEffectChangeHandler>()
            ?.onStickerEffectAdded(params)
    }

    /**
     * The screen-wide state. Any value other than Normal blocks back navigation. ExportVideo
     * carries the export percentage and ImportVideo the import progress.
     */
    sealed class ViewState {
        object Normal : ViewState()

        object ExportDraft : ViewState()

        data class ExportVideo(val progress: Int = 0) : ViewState()

        data class ImportVideo(val progress: Int = 0) : ViewState()
    }
}
