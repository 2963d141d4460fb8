/*
 * Drives a camera capture screen. It exposes UI-facing LiveData, turns user actions into calls on
 * the camera engine obtained from CameraEngineProvider, and turns engine callbacks back into
 * state. Recorded clips and photo-derived slideshow clips build up in a VideoRecordingTimeline.
 * The total on that timeline limits further recording, together with the configured maximum, a
 * picture-in-picture source length, a non-looping music track length and free storage. Recording
 * moves through the states Idle, Countdown, StartPending, Recording and StopPending, advanced by
 * tryRecordVideo, startVideoRecording, stopVideoRecording and the engine's finished callback.
 * initCamera hands the engine its surface and listener and registers a forever observer that
 * destroyCamera removes, while music playback starts and pauses from the engine's
 * recording-changed callback, positioned from the duration already recorded.
 */
package com.fenriro.sdk.cameraui.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.CameraFacingManager
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider.PhotoState
import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.CheckableThumbsHolder
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.data.PipLayoutProvider
import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.cameraui.domain.PipLayoutAction
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.cameraui.domain.PipSourceParams
import com.fenriro.sdk.cameraui.domain.TakePhotoNoSpaceException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.cameraui.domain.VideoRecordingTimeline
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.Serialization
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ArEffectActionParams
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.BackgroundSeparationActionDataProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.systemVolumeLevel
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.normalizePipRecordingPlaybackVolume
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.postEmptyEvent

import camera.engine.AudioCaptureMode
import camera.engine.CameraControl
import camera.engine.CameraEngineProvider
import camera.engine.CameraFacing
import camera.engine.CameraListener
import camera.engine.RecordingResult

import kotlinx.coroutines.CoroutineScope
import recording.RecordedVideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.properties.Delegates

/**
 * Holds only the references passed in. The camera engine itself is fetched on each use through
 * sdkManagerProvider.provide(), and the optional bundle feeds only isRecordingEnabledWithoutMask.
 */
internal class CameraViewModel(
    val cameraConfig: CameraConfig,
    hasAddVideoClip: Boolean,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    val trackDataValidator: TrackDataValidator,
    val timerActionProvider: CameraTimerActionProvider,
    val timerStateProvider: CameraTimerStateProvider,
    val resetDialogProvider: ResetDialogProvider,
    pictureInPictureParams: PictureInPictureSourceParams,
    app: Application,
    cameraArEffectManager: CameraAREffectHandler,
    cameraSessionHolder: CameraSessionHelper,
    internal val audioTrackHolder: AudioTrackHolder,
    private val audioPlayer: AudioPlayer,
    lastResourceProvider: LastMediaResourceProvider,
    internal val imageToVideoMaker: ImageToVideoMaker,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    videoDurationProvider: SlideshowVideoDurationProvider,
    private val hardwareClassProvider: HardwareClassProvider,
    musicContentFeatureProvider: ContentFeatureProvider<TrackData, Fragment>,
    imageVideoContentFeatureProvider: ContentFeatureProvider<List<Uri>, Fragment>,
    private val musicPlaybackParams: MusicPlaybackParams,
    internal val checkableThumbsHolder: CheckableThumbsHolder,
    private val cameraFacingManager: CameraFacingManager,
    videoMediaDataValidator: MediaDataGalleryValidator,
    private val pipLayoutProvider: PipLayoutProvider,
    maxMediaSources: Int,
    private val simpleMediaDataProvider: SimpleMediaDataProvider,
    private val muteMicConfig: CameraMuteMicConfig,
    mediaDurationExtractor: DurationExtractor,
    internal val audioDurationExtractor: DurationExtractor,
    private val aspectRatioProvider: AspectRatioProvider,
    private val recordingModesProvider: CameraRecordingModesProvider,
    cameraEngineProvider: CameraEngineProvider,
    private val bundle: Bundle = Bundle()
) : AndroidViewModel(app) {

    // The parameters are named as the flow's Koin definition passes them.
    val supportsTrimRecordedVideo: Boolean = hasAddVideoClip
    // Public because preparePipRecordingPlaybackVolume writes its playbackVolume before each
    // recording. pipSourceParams wraps this same object when the source passes validation.
    val predefinedPictureInPictureVideo: PictureInPictureSourceParams = pictureInPictureParams
    internal val arEffectHandler: CameraAREffectHandler = cameraArEffectManager
    internal val cameraSessionHelper: CameraSessionHelper = cameraSessionHolder
    internal val lastMediaResourceProvider: LastMediaResourceProvider = lastResourceProvider
    private val slideshowVideoDurationProvider: SlideshowVideoDurationProvider = videoDurationProvider
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment> = musicContentFeatureProvider
    private val mediaContentProvider: ContentFeatureProvider<List<Uri>, Fragment> = imageVideoContentFeatureProvider
    internal val videoValidator: MediaDataGalleryValidator = videoMediaDataValidator
    // Caps how many items the gallery may return in OpenGalleryMode.NORMAL; background mode uses a
    // cap of one instead.
    private val maxGalleryVideoSources: Int = maxMediaSources
    private val videoDurationExtractor: DurationExtractor = mediaDurationExtractor
    // Every engine call in this class goes through provide(). onCleared calls clear() on this
    // provider after releasing the effect handler.
    private val sdkManagerProvider: CameraEngineProvider = cameraEngineProvider

    companion object {

        private const val TAG = "CameraViewModel"

        const val DEFAULT_BEAUTY_INTENSITY = 0.75f

        const val HANDS_FREE_REQUESTED_POSITION_ACCURACY = 100

        /**
         * Safety factor used in calculateAvailableDuration: only 80% of the duration that the free
         * bytes could hold becomes the recording length limit.
         */
        private const val AVAILABLE_DURATION_MULTIPLIER = 0.8f

        /**
         * Initial value of the speed LiveData, and the fallback when effects are serialized with
         * no speed set.
         */
        private val DEFAULT_CAMERA_SPEED = CameraSpeed.X1.speed
    }

    // Read from the bundle once, on first access, and defaults to true. When false, canRecordMedia
    // allows capture only with a mask applied, gallery and beauty controls are hidden, and the
    // first init block calls enableBlur on the engine.
    private val isRecordingEnabledWithoutMask by lazy(LazyThreadSafetyMode.NONE) {
        bundle.getBoolean("ENABLE_RECORDING_WITHOUT_MASK", true)
    }

    init {
        // Runs before the property initializers below it, so videoRecordingTimeline and
        // _videoTimeIntervalValue start from the resolved maximum. A positive saved duration wins,
        // then the last configured duration, then the existing config value. Example: a saved 0
        // with durations [15000, 60000] gives 60000.
        cameraConfig.maxRecordedTotalVideoDurationMs = (cameraSessionHelper.maxCameraVideoDuration
            ?.takeIf { it > 0L }
            ?: cameraConfig.videoDurations.lastOrNull()
            ?: cameraConfig.maxRecordedTotalVideoDurationMs)

        // Without the bundle flag the engine gets enableBlur, and media capture then waits for an
        // applied mask.
        if (!isRecordingEnabledWithoutMask) {
            sdkManagerProvider.provide().enableBlur()
        }
    }

    /**
     * The requested recording duration in milliseconds
     */
    internal var requestedRecordingDurationMs = 0L

    // Resolved once at construction. It is null when the URI is empty, fails validation or has a
    // duration that cannot be read, and pipApplied treats null as no picture-in-picture. It must
    // come after videoValidator and videoDurationExtractor, which getPipSourceVideoParams reads.
    internal val pipSourceParams = getPipSourceVideoParams(predefinedPictureInPictureVideo)
    // Set by applySelectedBackground. It is reselected in the thumbs holder after
    // prepareResourcesForBackground reloads the resources.
    internal var lastBackgroundResource: SimpleGalleryResource? = null
    internal val lastGalleryResourceData = MutableLiveData<Event<LastGalleryResourceResult>>()
    // Ordered list of recorded and photo-derived clips, created with the maximum resolved at init.
    // Its recordedDurationMs drives every time-limit check. Within this class it changes through
    // the finished callback, makeVideoFromBitmap and deleteRecording.
    internal val videoRecordingTimeline = VideoRecordingTimeline(maximumVideDurationMs = cameraConfig.maxRecordedTotalVideoDurationMs)
    private val _timerStateData = MutableLiveData<TimerEntry>()
    // Starts at the maximum resolved by the first init block. nextVideoTimeInterval looks this
    // value up in cameraConfig.videoDurations to find the next entry.
    private val _videoTimeIntervalValue = MutableLiveData(cameraConfig.maxRecordedTotalVideoDurationMs)
    // The initializer does not run the setter, so the first pip layout comes from
    // _pipLayoutSettingsData's own initializer. Later assignments, such as each surfaceChanged
    // size, rebuild the layouts only when the value actually differs.
    internal var screenSizeParams = ScreenSizeParams(topOffset = 0, renderSize = getDrawSize())
        set(value) {
            if (field != value) {
                field = value
                updatePiPLayoutSettings()
            }
        }
    // Must be declared after screenSizeParams, because getInitialPipLayoutSettings reads its
    // offset and render size. The first entry starts out checked.
    private val _pipLayoutSettingsData = MutableLiveData(getInitialPipLayoutSettings())
    private val _showPipHeadphonesAlertData = MutableLiveData<Boolean>()
    // distinctUntilChanged drops repeated values before they are wrapped, so a new Event goes out
    // only when the flag flips. setShouldShowHeadphonesAlert never turns the flag back off, so at
    // most one true event results.
    val showPipHeadphonesAlertData: LiveData<Event<Boolean>> =
        _showPipHeadphonesAlertData.distinctUntilChanged().map { Event(it) }
    // Pushes the checked layout's composition to the engine whenever the layout list changes, and
    // sends DEFAULT when pip is not applied. With pip applied but no checked entry, or a null
    // composition, it returns without touching the engine. initCamera registers it with
    // observeForever and destroyCamera removes it.
    private val pipLayoutSettingsInternalObserver = Observer<List<CheckableData<PipLayoutSettings>>> {
        val composition: PiPParamsComposition
        val sdkManager: CameraControl

        if (pipApplied) {
            val pipLayoutSettings = it.firstOrNull { checkableData -> checkableData.checked }
            composition = pipLayoutSettings?.data?.getComposition() ?: return@Observer
            sdkManager = sdkManagerProvider.provide()
        } else {
            sdkManager = sdkManagerProvider.provide()
            composition = PiPParamsComposition.DEFAULT
        }

        sdkManager.setPipComposition(composition)
    }
    private val _cameraViewState = MutableLiveData<CameraViewState>()
    val cameraViewState: LiveData<CameraViewState> = _cameraViewState
    internal val takenPhotoData = MutableLiveData<Event<Bitmap>>()
    internal val clearSessionData = MutableLiveData<Event<Unit>>()
    internal val generatedVideoData = MutableLiveData<Event<VideoDetails>>()
    // Posted after each finished camera recording and after each photo-derived clip.
    private val finishedVideoRecord = MutableLiveData<Event<Unit>>()
    // Receives TakePhotoNoTimeException or TakePhotoNoSpaceException as side effects of the
    // availability checks. Merely testing availability can therefore emit an alert.
    internal val takePhotoAlertReason = MutableLiveData<Event<Exception>>()
    // Shared with the effect handler; onCameraOpenError also writes camera open failures here.
    internal val errorToastData = arEffectHandler.effectErrorData
    private val maskEffectAppliedData = arEffectHandler.maskEffectAppliedData
    private val beautificationEffectsAppliedData = arEffectHandler.beautificationEffectAppliedData
    private val lutEffectAppliedData = arEffectHandler.lutEffectAppliedData
    private val checkableLutsData = arEffectHandler.checkableLutsData
    internal val arEffectActionProvider = arEffectHandler.effectActionProvider
    // Fired from onVideoRecordingInProgress when the storage-based limit is reached, just before
    // the recording is stopped.
    private val recordingLengthLimitReached = MutableLiveData<Event<Unit>>()

    private val _cameraError = MutableLiveData<Event<Throwable>>()
    val cameraError: LiveData<Event<Throwable>> = _cameraError

    // Must never hold null, because videoRecordingSpeedValue throws on null.
    private var _videoRecordSpeed = MutableLiveData<Speed>(DEFAULT_CAMERA_SPEED)
    val videoRecordSpeed: LiveData<Speed> = _videoRecordSpeed

    private val _cameraFacing = MutableLiveData(cameraFacingManager.lastFacing)
    val cameraFacing: LiveData<CameraFacing> = _cameraFacing

    private val _flashlightEnabled = MutableLiveData(false)
    val flashlightEnabled: LiveData<Boolean> = _flashlightEnabled

    private val _muteMicEnabled = MutableLiveData(false)
    val muteMicEnabled: LiveData<Boolean> = _muteMicEnabled

    // After each finished recording, carries the durations of all timeline clips in order.
    private val _cameraRecordingFinishedData = MutableLiveData<Event<List<Long>>>()
    val cameraRecordingFinishedData: LiveData<Event<List<Long>>> = _cameraRecordingFinishedData

    private val _recordingWithoutMaskError = MutableLiveData<Event<Unit>>()
    val recordingWithoutMaskError: LiveData<Event<Unit>> = _recordingWithoutMaskError

    private val _renderFpsData = MutableLiveData<Int>()
    val renderFpsData: LiveData<Int> = _renderFpsData

    private val _cameraFpsData = MutableLiveData<Int>()
    val cameraFpsData: LiveData<Int> = _cameraFpsData

    private val _debugMessageInfoData = MutableLiveData<String>()
    val debugMessageInfoData: LiveData<String> = _debugMessageInfoData

    private val _captureInfoData = MutableLiveData<Pair<Int, Int>>()
    val captureInfoData: LiveData<Pair<Int, Int>> = _captureInfoData

    private val _videoRecordingChangedData = MutableLiveData<Boolean>()
    val videoRecordingChangedData: LiveData<Boolean> = _videoRecordingChangedData

    // Milliseconds of the current recording as reported by the engine. pipRecorded treats any
    // non-zero value as having recorded with pip.
    private val _videoRecordingLengthData = MutableLiveData<Int>(0)
    val videoRecordingLengthData: LiveData<Int> = _videoRecordingLengthData

    // Code in this class reads the Event with peekContent, so these reads never consume it.
    private val _cameraRecordMode = MutableLiveData<Event<RecordMode>>()

    // Set to true when a recording starts and to false when a stop is sent to the engine.
    private val _keepScreenOnData = MutableLiveData<Event<Boolean>>(Event(false))
    val keepScreenOnData: LiveData<Event<Boolean>> = _keepScreenOnData

    /**
     * Whether a delayed stop of the current recording is already scheduled.
     */
    private var isStopRecordingDelayed = false
    // The last time reported by onVideoRecordingInProgress while in the Recording state.
    // tryRecordVideo compares it with the minimum chunk length, and it is reset to 0 when a
    // recording finishes.
    private var recordingLength = 0

    // Runs on the main looper once a stop tap that came too early has waited long enough. Clearing
    // the flag afterwards lets the next tap schedule or stop again.
    private val delayedStopRecordingCallback = Runnable {
        resetState()
        stopVideoRecording()
        isStopRecordingDelayed = false
    }
    // Bound to the main looper, so the delayed stop sets LiveData on the main thread.
    private val handler = Handler(Looper.getMainLooper())

    // Progress reports are ignored until one of 0 ms or less arrives. The flag is set back to true
    // after each finished recording.
    private var isFirstFrame = true

    // Storage-based cap in milliseconds, recomputed by calculateAvailableDuration each time
    // isAvailableRecordVideo runs. It stays 0 until then, so hasEnoughSpaceForRecording is false
    // before the first check.
    private var recordingLengthLimit = 0L
    // True only when the last photo or video was started through the countdown path.
    // prepareEffectsForSerialization writes it out as a string.
    private var timerIsUsed = false

    val galleryThumbs: LiveData<List<CheckableSimpleGalleryResource>> = checkableThumbsHolder.checkableThumbs

    internal val currentSessionData = MutableLiveData<Event<Session?>>()

    // Length of the selected track in ms, kept up to date by the selectedTrackData observer. A
    // value of 0 means no track and turns off the track-based cap in
    // maxRecordedTotalVideoDurationsMs.
    internal var trackDurationMs = 0L
    private val mediaFileNameHelper = MediaFileNameHelper()
    // Re-sorted on every update from the handler's mask list; prepareMaskEffects wires up its
    // source.
    private val _checkableMasksData = MediatorLiveData<List<CheckableArEffect>>()

    val activeAudioTrack: LiveData<TrackData?> = audioTrackHolder.audioTrackData
    // Each assignment recomputes trackDurationMs. A track with a right border uses durationMs(),
    // any other track is probed with audioDurationExtractor, and null gives 0.
    private var selectedTrackData: TrackData? by Delegates.observable<TrackData?>(
        initialValue = null
    ) { _, _, newValue ->
        trackDurationMs = newValue?.let { track ->
            if (track.hasRightBorder()) track.durationMs()
            else audioDurationExtractor.extractDurationMilliSec(app, track.localUri)
        } ?: 0L
    }

    // True from openCamera until the engine reports the first frame or closeCamera runs.
    private val _cameraOpening = MutableLiveData(false)
    val cameraOpening: LiveData<Boolean> = _cameraOpening

    // Lets isOpenPipSettings answer true at most once.
    private var pipSettingsWasNotOpened = true

    private val cameraCallback = object : CameraListener {

        // Returns the engine's separate audio file only when a pip video is set and its metadata
        // reports an audio track; otherwise it returns Uri.EMPTY. The result is stored on the
        // timeline entry and passed to launchVideoRecordingFinished.
        private fun prepareAdditionalAudioSourceUri(info: RecordingResult, pipVideoUri: Uri?): Uri {
            if (pipVideoUri == null) {
                return Uri.EMPTY
            }
            val retriever = FileMetadataRetriever.getForUri(app.applicationContext, pipVideoUri)
            return if (retriever?.hasAudio() == true) {
                info.audioFile?.toUri() ?: Uri.EMPTY
            } else {
                Log.w(TAG, "Pip video does not have audio!")
                Uri.EMPTY
            }
        }

        // The state is set to Idle before stopVideoRecording is called, so that call takes its
        // non-recording branch. As a result, no stop is sent to the engine and no session save is
        // launched.
        override fun onCameraError(error: Throwable) {
            _cameraError.value = Event(error)
            videoRecordingState = VideoRecordingState.Idle
            stopVideoRecording()
        }

        override fun onCameraFPSChanged(fps: Int) {
            _cameraFpsData.value = fps
        }

        // Open failures reach the UI through the effect handler's error toast LiveData, not
        // through cameraError.
        override fun onCameraOpenError(errorMessage: String) {
            errorToastData.value = Event(Exception(errorMessage))
        }

        override fun onCameraStatus(cameraOpened: Boolean) {}

        override fun onCaptureInfo(averageFps: Int, frameCount: Int) {
            _captureInfoData.value = averageFps to frameCount
        }

        override fun onDebugMessageInfoAvailable(message: String) {
            _debugMessageInfoData.value = message
        }

        override fun onDrawFPSChanged(fps: Int) {
            _renderFpsData.value = fps
        }

        // Ends the opening state that openCamera set.
        override fun onFirstFrameAcquired() {
            _cameraOpening.value = false
        }

        // Both photo paths, the screenshot bitmap and the raw buffer, end in setTakenPicture,
        // which also turns the photo into a slideshow clip.
        override fun onPictureTaken(bitmap: Bitmap) {
            setTakenPicture(bitmap)
        }

        override fun onProcessCameraPhoto(data: ByteBuffer, width: Int, height: Int) {
            processPhotoBuffer(data, width, height)
        }

        override fun onTextureFrameRendered(
            textureId: Int,
            texSize: Size,
            frameTimestampNs: Long,
            textureMatrix: FloatArray
        ) {
        }

        // Music follows the engine's recording flag. Playback starts when recording begins,
        // positioned from the already recorded duration, and pauses when it ends.
        override fun onVideoRecordingChanged(isRecording: Boolean) {
            _videoRecordingChangedData.postValue(isRecording)
            if (isRecording) {
                playAudio()
            } else {
                pauseAudio()
            }
        }

        // A zero-length result adds nothing to the timeline, but everything after that still runs.
        // The engine gets the new total, the state returns to Idle, the UI is reset and receives
        // the clip durations, and the progress trackers are cleared for the next recording.
        override fun onVideoRecordingFinished(info: RecordingResult) {
            if (info.durationMs > 0L) {
                // The entry's pipApplied reflects only whether a pip source exists; the license
                // check inside the pipApplied property is not consulted here.
                val pipSourceUri = pipSourceParams?.params?.uri
                val additionalAudioSourceUri = prepareAdditionalAudioSourceUri(info, pipSourceUri)

                videoRecordingTimeline.add(
                    CameraVideoDetails(
                        durationMs = info.durationMs,
                        speed = videoRecordingSpeedValue.value,
                        sourceUri = info.videoFile.toUri(),
                        pipApplied = pipSourceUri != null,
                        additionalAudioSourceUri = additionalAudioSourceUri,
                        containsAudio = info.containsAudio
                    )
                )
                launchVideoRecordingFinished(RecordedVideoInfo(info.videoFile, info.containsAudio), additionalAudioSourceUri)

            }
            notifyVideoLengthChanged()
            videoRecordingState = VideoRecordingState.Idle

            resetState()

            // Example: clips of 3000 and 5000 ms give Event([3000, 5000]).
            _cameraRecordingFinishedData.value =
                Event(videoRecordingTimeline.list().map { it.durationMs })

            recordingLength = 0
            isFirstFrame = true

            finishedVideoRecord.postEmptyEvent()
        }

        // The storage limit is checked first and also raises recordingLengthLimitReached.
        // Otherwise recording continues unless the time limit is reached. Either limit leads to
        // the same reset and stop.
        override fun onVideoRecordingInProgress(recordingTime: Int) {
            if (isFirstFrame && recordingTime > 0) {
                return
            }
            isFirstFrame = false

            if (videoRecordingState is VideoRecordingState.Recording) {
                _videoRecordingLengthData.value = recordingTime
                recordingLength = recordingTime

                // Example: a cap of 60000 with 50000 on the timeline at speed 1 leaves 10000 ms. A
                // report of 9940 plus the 67 ms allowance reaches 10007, so recording stops.
                if (checkRecordingLengthLimitReached(recordingTime)) {
                    recordingLengthLimitReached.value = Event(Unit)
                } else if (!checkRecordingTimeLimitReached(recordingTime)) {// Check if we can continue recording
                    return
                }

                resetState()
                stopVideoRecording()
            }
        }
    }

    // Snapshot of the overlay built by the most recent resetState call.
    private var currentOverlayViewsStates = OverlayViewsStates()
    // Idle, Countdown or Capture. handleState with a Normal state forces Idle, while resetState
    // clears only Countdown.
    var photoCapturingState: PhotoState = PhotoState.Idle

    // Moves Idle to StartPending or Countdown (tryRecordVideo, sendStartRecordingWithCountdown),
    // then to Recording (startVideoRecording), then to StopPending (stopVideoRecording). It
    // returns to Idle on finish, on camera error, on a stop request outside Recording, or when
    // resetState clears a countdown.
    var videoRecordingState: VideoRecordingState = VideoRecordingState.Idle

    init {
        // Runs after the earlier property initializers, so pipApplied can read pipSourceParams.
        // With pip only Video is offered; otherwise the first available mode is used, falling back
        // to Video for an empty list. The mode must be set before resetState, whose speed and mute
        // visibility read it.
        _cameraRecordMode.value = Event(
            if (pipApplied) {
                RecordMode.Video
            } else {
                recordingModesProvider.availableModes.firstOrNull() ?: RecordMode.Video
            }
        )
        resetState()

        // The initial mic state depends on pip mode. setMuteMic also evaluates the headphones
        // alert, which becomes true here when pip is applied and the mic is left open.
        setMuteMic(
            if (pipApplied) muteMicConfig.muteInPipMode
            else muteMicConfig.muteInNormalMode
        )
    }

    // Launches in viewModelScope, so the work is cancelled when the model is cleared. It defaults
    // to the IO dispatcher, so bodies that touch LiveData switch to Main or use postValue.
    private inline fun launchCoroutine(
        context: CoroutineContext = CoroutineDispatcherProvider.IO,
        crossinline body: suspend CoroutineScope.() -> Unit
    ): Job = viewModelScope.launch(context) { body() }

    private fun dispatchExternalAnalyticsBeautificationEvent(isBeautificationApplied: Boolean) {
        dispatchExternalAnalyticsMaskEvent(
            if (isBeautificationApplied) "mask_applied" else "mask_canceled",
            "Beauty"
        )
    }

    internal fun dispatchExternalAnalyticsMaskEvent(eventName: String, maskName: String) {
        arEffectHandler.dispatchExternalAnalyticsMaskEvent(eventName, maskName)
    }

    // Only background separation needs a file: the last checked thumb becomes a BackgroundFile.
    // With no thumb checked, or for any other provider, Empty is returned.
    internal fun buildArEffectActionParams(arEffectActionDataProvider: EffectPlayerActionDataProvider): ArEffectActionParams =
        when (arEffectActionDataProvider) {
            is BackgroundSeparationActionDataProvider ->
                checkableThumbsHolder.getLastChecked()
                    ?.let(ArEffectActionParams::BackgroundFile)
                    ?: ArEffectActionParams.Empty
            else -> ArEffectActionParams.Empty
        }

    // A level of exactly 0 only toggles beauty and skips the intensity call. Any other level first
    // turns beauty on if needed, then applies the level.
    fun applyBeautyIntensity(level: Float) {
        if (level == 0.0f) {
            toggleEnableBeauty()
            return
        }

        if (!isBeautyApplied()) toggleEnableBeauty()

        arEffectHandler.applyBeautyIntensity(level)
    }

    // Acts only while beauty is applied.
    fun restoreBeautyIntensity() {
        if (isBeautyApplied()) arEffectHandler.restoreBeautyIntensity()
    }

    fun supportsBeautyIntensity() = arEffectHandler.isBeautySupportsIntensity()

    fun setRecordMode(recordMode: RecordMode) {
        _cameraRecordMode.value = Event(recordMode)
    }

    // An unset facing is treated as FRONT before its opposite is taken.
    fun toggleCameraFacing() {
        (cameraFacing.value ?: CameraFacing.FRONT).opposite()
            .also { setCameraFacing(it) }
    }

    // Stores the facing in the manager, whose lastFacing seeds _cameraFacing when a model is
    // constructed, then updates the engine and the UI.
    fun setCameraFacing(newFacing: CameraFacing) {
        cameraFacingManager.lastFacing = newFacing
        sdkManagerProvider.provide().setFacing(newFacing)
        _cameraFacing.value = newFacing
    }

    fun setSpeed(speed: Speed) {
        _videoRecordSpeed.value = speed
    }

    private fun setMuteMic(mute: Boolean) {
        _muteMicEnabled.value = mute
        setShouldShowHeadphonesAlert()
    }

    // Sticky flag: once true it stays true. It becomes true only when pip is applied and the mic
    // is open.
    private fun setShouldShowHeadphonesAlert() {
        val alertShown = _showPipHeadphonesAlertData.value ?: false
        val micMuted = _muteMicEnabled.value ?: false
        _showPipHeadphonesAlertData.value = alertShown || (pipApplied && !micMuted)
    }

    // A missing value counts as muted, so toggling from it unmutes.
    fun toggleEnableMicrophone() {
        setMuteMic(!(_muteMicEnabled.value ?: true))
    }

    fun setEnableFlashlight(enable: Boolean) {
        _flashlightEnabled.value = enable
        sdkManagerProvider.provide().setFlashlightEnabled(enable)
    }

    fun toggleEnableFlashlight() {
        setEnableFlashlight(!(_flashlightEnabled.value ?: false))
    }

    // Returns the new applied state reported by the handler and sends it as a mask_applied or
    // mask_canceled analytics event named Beauty.
    fun toggleEnableBeauty(): Boolean {
        val isBeautyEffectApplied = arEffectHandler.toggleBeautyEffect()
        dispatchExternalAnalyticsBeautificationEvent(isBeautyEffectApplied)
        return isBeautyEffectApplied
    }

    // Cycles through cameraConfig.videoDurations and saves the choice. Example: with [15000,
    // 30000, 60000] and a current 60000, the index is (2+1)%3 = 0, giving 15000. A current value
    // missing from the list gives -1+1 = 0. An empty list leaves everything unchanged.
    fun nextVideoTimeInterval() {
        if (cameraConfig.videoDurations.isNotEmpty()) {
            val nextIndex =
                (cameraConfig.videoDurations.indexOf(_videoTimeIntervalValue.value) + 1) % cameraConfig.videoDurations.size
            val nextVideoTimeInterval = cameraConfig.videoDurations[nextIndex]
            cameraConfig.maxRecordedTotalVideoDurationMs = nextVideoTimeInterval
            cameraSessionHelper.saveMaxCameraVideoDuration(nextVideoTimeInterval)
            _videoTimeIntervalValue.value = nextVideoTimeInterval
        }
    }

    fun handleMediaData(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (List<Uri>) -> Unit
    ) {
        mediaContentProvider.handleResult(
            hostFragment = hostFragment,
            intent = intent,
            block = block
        )
    }

    // Starts the bitmap-to-clip conversion in the background, then publishes the bitmap. Setting
    // LiveData value requires the main thread, so callers must be on it.
    fun setTakenPicture(picture: Bitmap) {
        makeVideoFromBitmap(picture)
        takenPhotoData.value = Event(picture)
    }

    // Take photo handling
    fun tryTakePhoto() {
        // When capture is possible, the state moves to Capture and the CapturingPhoto overlay is
        // shown. A tap during a countdown cancels it. In any other state the tap does nothing
        // beyond the alert posted by a failed check.
        recordMediaIfAllowed {
            when {
                isAvailableTakePhoto() -> {
                    photoCapturingState = PhotoState.Capture
                    timerIsUsed = false
                    handleState(CameraViewState.CapturingPhoto())
                }

                photoCapturingState == PhotoState.Countdown -> {
                    photoCapturingState = PhotoState.Idle
                    resetState()
                }
            }
        }
    }

    // Requests a screenshot; the result comes back through onPictureTaken.
    fun takePhoto() {
        photoCapturingState = PhotoState.Capture
        sdkManagerProvider.provide().takeScreenshot()
    }

    // Builds an ARGB_8888 bitmap on IO, so the buffer must hold at least width * height * 4 bytes
    // from its current position. The bitmap is handed to setTakenPicture on Main.
    fun processPhotoBuffer(photo: ByteBuffer, width: Int, height: Int) {
        launchCoroutine {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                copyPixelsFromBuffer(photo)
            }
            withContext(Dispatchers.Main) {
                setTakenPicture(bitmap)
            }
        }
    }

    fun applyLutEffect(uri: String?) {
        launchCoroutine {
            arEffectHandler.applyLutEffect(uri)
        }
    }

    fun applyLutEffectIntensity(intensity: Float) {
        launchCoroutine {
            arEffectHandler.applyLutEffectIntensity(intensity)
        }
    }

    fun applyZoom(factor: Int) {
        sdkManagerProvider.provide().setZoom(factor)
    }

    fun applyExposureAtPoint(x: Float, y: Float, width: Int, height: Int) {
        sdkManagerProvider.provide().setExposureAtPoint(x, y, width, height, false)
    }

    /**
     * Estimates the recording length limit from the free space of the recordings storage
     */
    private fun calculateAvailableDuration() {
        // Example: 1,000,000,000 free bytes at a bit rate of 8,000,000 give 1e9 * 8 / 8e6 = 1000
        // s; times 0.8 that is 800 s, stored as 800000 ms. The bit rate depends on the draw size
        // and the current speed.
        val bytesAvailable =
            StatFs(cameraSessionHelper.cameraRecordingsStorage.path).availableBytes

        val drawSize = getDrawSize()
        val bitRate = RecordingParams.getCommonBitRate(
            drawSize.width,
            drawSize.height,
            videoRecordingSpeedValue.value
        )
        val availableDuration = floor(
            bytesAvailable * 8f / bitRate *
                    AVAILABLE_DURATION_MULTIPLIER
        ).toLong()
        recordingLengthLimit = TimeUnit.MILLISECONDS.convert(availableDuration, TimeUnit.SECONDS)
    }

    // Short-circuits: time is checked only in the Idle state, and space (with its alert) only
    // after time suffices.
    private fun isAvailableTakePhoto(): Boolean =
        photoCapturingState == PhotoState.Idle && hasTimeLengthForSlideshow() && hasEnoughSpaceForSlideshow()

    // Both sides are in milliseconds. With a limit of 0, any report of 0 ms or more counts as
    // reached.
    fun checkRecordingLengthLimitReached(recordingLength: Int): Boolean =
        recordingLength >= recordingLengthLimit

    // Adds a per-speed allowance to the reported time and compares the sum with
    // getAvailableDurationMs. A non-zero requestedRecordingDurationMs adds a second limit on the
    // raw reported time.
    fun checkRecordingTimeLimitReached(recordingTime: Int): Boolean {
        return (recordingTime + getRecordingTimeAdditionalValue()).let { reportedTimeWithAdditionalValue ->
            (reportedTimeWithAdditionalValue >= getAvailableDurationMs()) ||
                    (requestedRecordingDurationMs != 0L && recordingTime >= requestedRecordingDurationMs)
        }
    }

    fun hasEnoughSpaceForRecording(): Boolean =
        recordingLengthLimit > minRecordedChunkVideoDurationMs

    // Divides a fixed value by the current speed and rounds up: speed 1 gives 67 and speed 2 gives
    // 34. An unset speed counts as 1.
    private fun getRecordingTimeAdditionalValue(): Float =
        with(_videoRecordSpeed.value?.value ?: 1F) {
            ceil(
                66.666664f / this
            )
        }

    /**
     * Video recording handling
     */
    fun tryRecordVideo() {
        recordMediaIfAllowed {
            when {
                // Taps while a start or stop is pending are ignored.
                videoRecordingState is VideoRecordingState.StartPending || videoRecordingState is VideoRecordingState.StopPending -> return@recordMediaIfAllowed
                videoRecordingState is VideoRecordingState.Countdown -> {
                    videoRecordingState = VideoRecordingState.Idle
                    resetState()
                }
                isAvailableRecordVideo() -> {
                    videoRecordingState = VideoRecordingState.StartPending
                    timerIsUsed = false
                    handleState(CameraViewState.RecordingVideo())
                }
                // A stop tap before the minimum chunk length is deferred until the clip reaches
                // that length. Further taps while a stop is scheduled match no branch and do
                // nothing.
                videoRecordingState is VideoRecordingState.Recording && !isStopRecordingDelayed -> {
                    if (recordingLength < cameraConfig.minRecordedChunkVideoDurationMs) {
                        isStopRecordingDelayed = true
                        handler.removeCallbacks(delayedStopRecordingCallback)
                        // Example: a 1000 ms minimum, 400 ms recorded and a speed value of 0.5
                        // give a delay of 300 ms.
                        handler.postDelayed(delayedStopRecordingCallback, getStopRecordingDelayMs(recordingLength))
                    } else {
                        handler.removeCallbacks(delayedStopRecordingCallback)
                        resetState()
                        stopVideoRecording()
                    }
                }
            }
        }
    }

    /**
     * The delay before completing recording that fits into the minimum allowable duration.
     */
    private fun getStopRecordingDelayMs(currentProgressMs: Int): Long {
        // Scales the remaining milliseconds by the speed value and rounds to the nearest long.
        return ((minRecordedChunkVideoDurationMs - currentProgressMs) * videoRecordingSpeedValue.value).roundToLong()
    }

    // Refreshes recordingLengthLimit before the state test, so free space is re-read even when the
    // state check fails.
    private fun isAvailableRecordVideo(): Boolean {
        calculateAvailableDuration()
        return videoRecordingState is VideoRecordingState.Idle &&
                isVideoRecordingAvailable()
    }

    // Example: a cap of 60000, a minimum chunk of 3000 and 57500 ms recorded fail, because 57500
    // is not below 57000. Both parts are always evaluated, and failing either time or space posts
    // TakePhotoNoTimeException.
    fun isVideoRecordingAvailable(): Boolean =
        (videoRecordingTimeline.recordedDurationMs() < maxRecordedTotalVideoDurationsMs - minRecordedChunkVideoDurationMs)
            .and(other = hasEnoughSpaceForRecording())
            .also { isAllowed -> if (!isAllowed) takePhotoAlertReason.value = Event(TakePhotoNoTimeException()) }

    val minRecordedChunkVideoDurationMs: Long
        get() = cameraConfig.minRecordedChunkVideoDurationMs

    // A pip source length takes priority; otherwise a non-looping, non-zero track length caps the
    // total. Example: a 60000 config with a 45000 ms pip video gives 45000. With a looping track
    // and no pip it stays 60000.
    val maxRecordedTotalVideoDurationsMs: Long
        get() {
            val maxRecordedTotalVideoDurationMs = cameraConfig.maxRecordedTotalVideoDurationMs
            val limitDurationMs = pipSourceParams?.durationMs
                ?: trackDurationMs.takeIf { !musicPlaybackParams.shouldLoopPlayback && it != 0L }
                ?: return maxRecordedTotalVideoDurationMs
            return min(maxRecordedTotalVideoDurationMs, limitDurationMs)
        }

    private fun getMinRecordedTotalVideoDurationsMs(): Long = cameraConfig.minRecordedTotalVideoDurationMs

    // When the config supports muting, the mic toggle decides. Otherwise audio is captured only
    // when the player has no music track.
    private fun shouldCaptureAudio(): Boolean {
        val muteMic =
            if (cameraConfig.supportsMuteMic) _muteMicEnabled.value ?: false
            else containsAudio()

        return !muteMic
    }

    private fun containsAudio(): Boolean = audioPlayer.hasTrack()

    // Turns a total target into what is still left to record: a 30000 ms target with 12000 ms
    // recorded sets 18000. The record mode picks a photo or video countdown. An unavailable action
    // leaves the states untouched but keeps the new requested duration.
    fun sendStartRecordingWithCountdown(totalRequestedDurationMs: Long) {
        recordMediaIfAllowed {
            requestedRecordingDurationMs =
                totalRequestedDurationMs - videoRecordingTimeline.recordedDurationMs()

            val countdownState = if (_cameraRecordMode.value?.peekContent() == RecordMode.Photo) {
                if (!isAvailableTakePhoto()) return@recordMediaIfAllowed

                photoCapturingState = PhotoState.Countdown
                timerIsUsed = true
                CameraViewState.CapturingWithTimerPhoto(_timerStateData.value ?: TimerEntry(0L))
            } else {
                if (!isAvailableRecordVideo()) return@recordMediaIfAllowed

                videoRecordingState = VideoRecordingState.Countdown
                timerIsUsed = true
                CameraViewState.RecordingWithTimerVideo(_timerStateData.value ?: TimerEntry(0L))
            }
            handleState(countdownState)
        }
    }

    fun setTimerState(state: TimerEntry) {
        _timerStateData.value = state
    }

    // Accepts only StartPending or Countdown, so a repeat call once Recording does nothing. It
    // saves the session, chooses the audio mode, sets the pip volume and starts the engine. The
    // state becomes Recording right after the engine call.
    fun startVideoRecording() {
        if (videoRecordingState is VideoRecordingState.StartPending ||
            videoRecordingState is VideoRecordingState.Countdown
        ) {
            _keepScreenOnData.value = Event(true)
            launchCoroutine {
                cameraSessionHelper.saveLastSession(videoRecordingTimeline.list())
                updateCurrentSession()
            }

            // No capture when muted. Plain capture when neither music nor pip is present.
            // Echo-cancelling capture when the player has a track or pip is applied.
            val audioCaptureMode = when {
                !shouldCaptureAudio() -> AudioCaptureMode.NO_CAPTURE
                !containsAudio() && !pipApplied -> AudioCaptureMode.CAPTURE
                else -> AudioCaptureMode.CAPTURE_WITH_ECHO_CANCELER
            }

            preparePipRecordingPlaybackVolume(audioCaptureMode)

            sdkManagerProvider.provide().startVideoRecording(
                cameraSessionHelper.cameraRecordingsStorage,
                generateRecordFileName(),
                audioCaptureMode,
                videoRecordingSpeedValue.value,
                false
            )
            videoRecordingState = VideoRecordingState.Recording
            launchCoroutine { launchStartVideoRecording() }
        }
    }

    // With audio captured, pip playback follows the normalized system volume; without capture it
    // plays at full 1.0. The value is stored on the shared params object and sent to the engine.
    private fun preparePipRecordingPlaybackVolume(audioCaptureMode: AudioCaptureMode) {
        if (pipApplied) {
            val playbackVolume =
                if (audioCaptureMode.capturesAudio) {
                    normalizePipRecordingPlaybackVolume(
                        getApplication<Application>().applicationContext.systemVolumeLevel
                    )
                } else {
                    1.0f
                }
            predefinedPictureInPictureVideo.playbackVolume = playbackVolume
            sdkManagerProvider.provide().setPipPlaybackVolume(playbackVolume)
        }
    }

    private fun generateRecordFileName(): String = mediaFileNameHelper.generateTimestampName()

    // Only the Recording state sends a stop. The clip is then added by onVideoRecordingFinished,
    // which returns the state to Idle. Any other state is simply forced to Idle, cancelling a
    // countdown or pending start without touching the engine.
    fun stopVideoRecording() {
        if (videoRecordingState == VideoRecordingState.Recording) {
            videoRecordingState = VideoRecordingState.StopPending
            _keepScreenOnData.value = Event(false)
            sdkManagerProvider.provide().stopVideoRecording()
            launchCoroutine { launchStopVideoRecording() }
            launchCoroutine {
                cameraSessionHelper.saveLastSession(videoRecordingTimeline.list())
                updateCurrentSession()
            }
            requestedRecordingDurationMs = 0L
        } else {
            videoRecordingState = VideoRecordingState.Idle
        }
    }

    // Becomes negative when the recorded total exceeds the current cap, for instance after
    // nextVideoTimeInterval picks a shorter duration.
    fun getAvailableDurationMs(): Long =
        maxRecordedTotalVideoDurationsMs - videoRecordingTimeline.recordedDurationMs()

    fun notifyVideoLengthChanged() {
        sdkManagerProvider.provide().setRecordedVideoDuration(videoRecordingTimeline.recordedDurationMs())
    }

    // Asks the session helper whether storage fits one slideshow clip; a false answer posts
    // TakePhotoNoSpaceException.
    private fun hasEnoughSpaceForSlideshow(): Boolean =
        cameraSessionHelper.hasEnoughSpace(
            slideshowVideoDurationProvider.getSlideshowVideoDuration()
        )
            .also { hasEnoughSpaceForSlideshow ->
                if (!hasEnoughSpaceForSlideshow) takePhotoAlertReason.value = Event(TakePhotoNoSpaceException())
            }

    // Example: a cap of 60000 with 58000 recorded leaves 2000. A 3000 ms slideshow clip does not
    // fit, so the result is false and TakePhotoNoTimeException is posted.
    private fun hasTimeLengthForSlideshow(): Boolean =
        videoRecordingTimeline.recordedDurationMs()
            .let { recordedTotalDuration ->
                maxRecordedTotalVideoDurationsMs
                    .minus(other = recordedTotalDuration)
                    .let { timeLengthOfRecorded ->
                        (slideshowVideoDurationProvider.getSlideshowVideoDuration() <= timeLengthOfRecorded)
                            .also { isSuccess ->
                                if (!isSuccess) takePhotoAlertReason.value = Event(TakePhotoNoTimeException())
                            }
                    }
            }

    fun getErrorToastData() = errorToastData

    val timerStateData: LiveData<TimerEntry>
        get() = _timerStateData

    fun getVideoTimeIntervalValue(): LiveData<Long> = _videoTimeIntervalValue

    val pipLayoutSettingsData: LiveData<List<CheckableData<PipLayoutSettings>>>
        get() = _pipLayoutSettingsData

    // Rebuilds the list only when the chosen entry differs from the checked one. Settings missing
    // from the list give index -1, which produces a list with nothing checked. With pip applied,
    // the observer then leaves the engine's composition unchanged.
    fun selectPipSettings(settings: PipLayoutSettings) {
        val pipLayoutSettings = _pipLayoutSettingsData.value ?: emptyList()
        val checkedPipIndex = pipLayoutSettings.indexOfFirst { it.checked }
        val selectedPipIndex = pipLayoutSettings.indexOfFirst { it.data == settings }
        if (checkedPipIndex != selectedPipIndex) {
            _pipLayoutSettingsData.value =
                getInitialPipLayoutSettings(selectedPipIndex)
        }
    }

    // Recreates the layouts for the new screen size and keeps the checked position. With nothing
    // checked it falls back to the first entry.
    private fun updatePiPLayoutSettings() {
        val prevSelectedIndex = pipLayoutSettingsData.value?.indexOfFirst { it.checked } ?: -1
        val index = max(0, prevSelectedIndex)
        _pipLayoutSettingsData.value = getInitialPipLayoutSettings(checkedPosition = index)
    }

    // Applies the action only to the checked entry and leaves the others as they are; a null list
    // stays null.
    fun handlePipAction(action: PipLayoutAction) {
        _pipLayoutSettingsData.value = pipLayoutSettingsData.value?.map { data ->
            if (data.checked) {
                CheckableData(data = data.data.handleAction(action = action), checked = true)
            } else {
                data
            }
        }
    }

    // A checkedPosition outside the list's indices leaves every entry unchecked.
    private fun getInitialPipLayoutSettings(checkedPosition: Int = 0): List<CheckableData<PipLayoutSettings>> =
        pipLayoutProvider.provide(insetsOffset = screenSizeParams.topOffset, screenSize = screenSizeParams.renderSize)
            .mapIndexed { i, it -> CheckableData(data = it, checked = i == checkedPosition) }

    // Reads the helper's current session on IO and posts it, so callers on any thread can use it.
    fun updateCurrentSession() {
        launchCoroutine {
            currentSessionData.postValue(Event(cameraSessionHelper.currentSession))
        }
    }

    fun getTakenPhotoData(): MutableLiveData<Event<Bitmap>> = takenPhotoData

    fun getClearSessionData(): MutableLiveData<Event<Unit>> = clearSessionData

    fun getGeneratedVideoData(): MutableLiveData<Event<VideoDetails>> = generatedVideoData

    fun getFinishedVideoRecord(): MutableLiveData<Event<Unit>> = finishedVideoRecord

    fun getTakePhotoAlertReason(): MutableLiveData<Event<Exception>> = takePhotoAlertReason

    fun getMaskEffectAppliedData(): MutableLiveData<Boolean> = maskEffectAppliedData

    fun getBeautificationEffectsAppliedData(): MutableLiveData<Event<Boolean>> =
        beautificationEffectsAppliedData

    fun getLutEffectAppliedData(): MutableLiveData<Boolean> = lutEffectAppliedData

    fun getCheckableLutsData(): MutableLiveData<List<CheckableArEffect>> =
        checkableLutsData

    fun getArEffectActionProvider(): MutableLiveData<EffectPlayerActionDataProvider> = arEffectActionProvider

    fun getRecordingLengthLimitReached(): MutableLiveData<Event<Unit>> = recordingLengthLimitReached

    // Closes and deactivates the engine camera and clears the opening flag; openCamera does the
    // reverse.
    fun closeCamera() {
        sdkManagerProvider.provide().let { sdkManager ->
            sdkManager.closeCamera()
            sdkManager.setCameraActive(false)
            _cameraOpening.value = false
        }
    }

    // Returns true only on the first call where pip is applied and the config asks to open
    // settings. Because && skips the flag otherwise, the flag is used up only on such a call.
    // Example: two such calls give true, then false.
    fun isOpenPipSettings(pipConfig: PipConfig?): Boolean =
        pipApplied && pipConfig?.openPipSettings == true && pipSettingsWasNotOpened.also {
            if (it) pipSettingsWasNotOpened = false
        }

    fun getMaskTouchListener(): View.OnTouchListener =
        sdkManagerProvider.provide().effectPlayer.getOnTouchListener()

    // Uses viewModelScope's default main dispatcher, unlike the IO launches around it.
    fun cancelMask() {
        viewModelScope.launch {
            arEffectHandler.cancelMask()
        }
    }

    fun cancelLut() {
        launchCoroutine {
            launchCancelLut()
        }
    }

    fun selectForBgSeparation(galleryResource: SimpleGalleryResource) {
        launchCoroutine {
            launchSelectForBgSeparation(galleryResource)
        }
    }

    fun toggleBgSeparationSelection(galleryResource: SimpleGalleryResource) {
        launchCoroutine {
            launchToggleBgSeparationSelection(galleryResource)
        }
    }

    // After the handler reloads background resources, the last applied background is selected
    // again so the thumbs show it checked.
    fun prepareResourcesForBackground() {
        launchCoroutine {
            launchPrepareResourcesForBackground()
            lastBackgroundResource?.let { galleryResource ->
                checkableThumbsHolder.select(galleryResource)
            }
        }
    }

    // Clearing goes through the holder; within this class the selected track changes only through
    // updateSelectedMusicTrack.
    fun clearMusicTrack() {
        setActiveAudioTrack(null)
    }

    // The picker's maximum is the recorded total when there is one, otherwise the configured
    // maximum. Example: 12000 ms recorded limits tracks to 12000 ms; an empty timeline with a
    // 60000 ms config allows 60000.
    fun requestTrack(context: Context, lastTrackData: TrackData?): ContentFeatureProvider.Result<TrackData>? {
        val maxRecordedDuration =
            if (videoRecordingTimeline.recordedDurationMs() > 0) {
                videoRecordingTimeline.recordedDurationMs()
            } else {
                cameraConfig.maxRecordedTotalVideoDurationMs
            }

        val bundle = ProvideTrackContract.createBundle(
            trackType = TrackType.ALL,
            lastTrackData = lastTrackData,
            limitMinDurationMs = getMinRecordedTotalVideoDurationsMs(),
            limitMaxDurationMs = maxRecordedDuration
        )

        return musicTrackProvider.requestContent(context, bundle)
    }

    // Works out where in the track playback should resume so the music lines up with recorded
    // time. Example: a 20000 ms track with fromMs 5000 and 45000 recorded gives, with repeat,
    // 45000/20000 = 2, so 45000 % 20000 + 5000 = 10000; without repeat, 5000 + 45000 = 50000. With
    // no track, or if extraction throws, the recorded total is returned.
    private fun calculateMusicTrackRecentPos(repeat: Boolean): Long {
        val activeTrack = selectedTrackData ?: return videoRecordingTimeline.recordedDurationMs()

        val calculatedRecentPositionMS = try {
            val musicTrackDurationMs = if (activeTrack.hasRightBorder()) {
                activeTrack.durationMs()
            } else {
                audioDurationExtractor.extractDurationMilliSec(sourceName = activeTrack.localUri.toFile().path)
            }

            // When audio rate follows video speed, the raw recorded total is used; otherwise the
            // total at normal speed.
            val recordedDurationMs =
                if (cameraConfig.supportsAudioRateEqualsVideoSpeed) {
                    videoRecordingTimeline.recordedDurationMs()
                } else {
                    videoRecordingTimeline.recordedDurationNormalSpeed()
                }
            recordedDurationMs
                .div(musicTrackDurationMs)
                .let { dividerResult ->
                    if (repeat && dividerResult >= 1L) {
                        recordedDurationMs.rem(musicTrackDurationMs).absoluteValue + activeTrack.fromMs
                    } else {
                        activeTrack.fromMs.plus(recordedDurationMs)
                    }
                }
        } catch (e: IOException) {
            Log.w(TAG, "DurationExtractor exception: ${e.message}")
            null
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "DurationExtractor exception: ${e.message}")
            null
        }

        return calculatedRecentPositionMS ?: videoRecordingTimeline.recordedDurationMs()
    }

    // When configured, it sets the player speed to the opposite of the recording speed. It then
    // plays either the track's bounded range in a loop or the whole track, looping as
    // musicPlaybackParams says. With no selected track nothing plays, though the position is still
    // computed.
    private fun playAudio() {
        val isLoopPlaying = musicPlaybackParams.shouldLoopPlayback
        val posTime = calculateMusicTrackRecentPos(repeat = isLoopPlaying)

        if (cameraConfig.supportsAudioRateEqualsVideoSpeed) {
            audioPlayer.setSpeed(videoRecordingSpeedValue.getOpposite().value)
        }

        selectedTrackData?.let { musicTrackData ->
            when (musicTrackData.hasRightBorder()) {
                true -> audioPlayer.playRangeInLoop(fromMs = posTime, end = musicTrackData.toMs)
                false -> audioPlayer.play(repeat = isLoopPlaying, fromMs = posTime)
            }
        }
    }

    private fun pauseAudio() {
        audioPlayer.pause()
    }

    private fun resetAudio() {
        audioPlayer.reset(stop = true)
    }

    // Releases the player and the engine and removes the forever observer added by initCamera.
    fun destroyCamera() {
        audioPlayer.release()
        sdkManagerProvider.provide().release()
        pipLayoutSettingsData.removeObserver(pipLayoutSettingsInternalObserver)
    }

    private fun prepareAudio(uri: Uri) {
        audioPlayer.prepareTrack(uri)
    }

    // Posts the mask-required error instead of running the action when capture needs a mask.
    private fun recordMediaIfAllowed(action: () -> Unit) {
        if (canRecordMedia()) {
            action.invoke()
        } else {
            _recordingWithoutMaskError.value = Event(Unit)
        }
    }

    private fun canRecordMedia(): Boolean {
        return isRecordingEnabledWithoutMask || (maskEffectAppliedData.value == true)
    }

    // Builds descriptors in a fixed order. First comes the mask, when a mask or beauty is applied
    // and an action provider exists, then the LUT, the speed label and whether the timer was used.
    // File names are the text after the last slash of the path or URI.
    internal fun prepareEffectsForSerialization(): List<String> {
        val effectsList = arrayListOf<String>()

        if (arEffectHandler.isMaskApplied() || arEffectHandler.beautificationEffectAppliedData.value?.peekContent() == true) {
            arEffectActionProvider.value?.let {
                effectsList.add(
                    Serialization.prepareMaskEffect(
                        maskName = it.effectInfo.path.substringAfterLast("/")
                    )
                )
            }
        }

        if (arEffectHandler.isLutEffectApplied) {
            effectsList.add(
                Serialization.prepareLutEffect(
                    lutName = arEffectHandler.getLastLutEffect().uri.substringAfterLast("/")
                )
            )
        }

        val speed: Speed = videoRecordSpeed.value ?: DEFAULT_CAMERA_SPEED
        effectsList.add(
            Serialization.prepareCameraSpeed(
                speed = getApplication<Application>().getString(CameraSpeed.fromSpeed(speed).textRes)
            )
        )
        effectsList.add(Serialization.prepareCameraTimer(timerIsUsed.toString()))

        return effectsList
    }

    // NORMAL allows up to maxGalleryVideoSources items and FEATURE_BACKGROUND at most one. Any
    // other mode sends an empty bundle.
    fun requestMediaData(context: Context, mode: OpenGalleryMode): ContentFeatureProvider.Result<List<Uri>>? {
        val bundle: Bundle = when (mode) {
            OpenGalleryMode.NORMAL ->
                ProvideMediaContentContract.createBundle(
                    openGalleryMode = mode,
                    maxSelectedMediaCount = maxGalleryVideoSources
                )
            OpenGalleryMode.FEATURE_BACKGROUND -> {
                ProvideMediaContentContract.createBundle(
                    openGalleryMode = mode,
                    maxSelectedMediaCount = 1
                )
            }
            else -> { bundleOf() }
        }

        return mediaContentProvider.requestContent(
            context = context,
            input = bundle
        )
    }

    // Writes from an IO coroutine, so the call returns before the holder is updated.
    fun setActiveAudioTrack(track: TrackData?) {
        launchCoroutine {
            audioTrackHolder.audioTrack = track
        }
    }

    fun getMusicTrackData(): TrackData? = selectedTrackData

    // Prepares or resets the player on every call, even for the same track. Returns true only when
    // the selection changes, which also re-evaluates mute: muted only if the config mutes with a
    // track and one is set.
    fun updateSelectedMusicTrack(trackData: TrackData?): Boolean {
        updateAudioPlayer(trackData)

        if (selectedTrackData != trackData) {
            selectedTrackData = trackData
            setMuteMic(muteMicConfig.muteWithAudioTrack && trackData != null)
            return true
        }

        return false
    }

    private fun updateAudioPlayer(data: TrackData?) {
        data?.run { prepareAudio(localUri) } ?: run {
            resetAudio()
        }
    }

    // Replaces each incoming state with a copy carrying the overlay for that state. Normal states
    // pass through unchanged but force the photo state to Idle. Other unlisted states pass through
    // as given.
    fun handleState(newState: CameraViewState) {
        val state = when (newState) {
            is CameraViewState.ToggleMasks -> {
                val new = OverlayViewsStates(
                    cameraInfoVisibility = cameraConfig.showCameraInfoAndPerformance,
                    setSwitchCameraVisibility = cameraConfig.supportsSwitchFacing,
                    setLightningVisibility = cameraConfig.supportsFlashlight && _cameraFacing.value == CameraFacing.BACK,
                    videoIntervalVisibility = View.INVISIBLE,
                    lutIntensityVisibility = View.INVISIBLE
                )
                CameraViewState.ToggleMasks(new)
            }

            is CameraViewState.ToggleColorEffects -> {
                val new = OverlayViewsStates(
                    cameraInfoVisibility = cameraConfig.showCameraInfoAndPerformance,
                    setSwitchCameraVisibility = cameraConfig.supportsSwitchFacing,
                    setLightningVisibility = cameraConfig.supportsFlashlight && _cameraFacing.value == CameraFacing.BACK,
                    videoIntervalVisibility = View.INVISIBLE,
                    lutIntensityVisibility = View.INVISIBLE
                )
                CameraViewState.ToggleColorEffects(new)
            }

            is CameraViewState.RecordingVideo -> {
                val new = OverlayViewsStates(
                    mainActionsVisibility = true,
                    pipRecordingVisibility = if (supportsAllRecordingMode) View.INVISIBLE else View.GONE,
                    cameraInfoVisibility = cameraConfig.showCameraInfoAndPerformance,
                    videoIntervalVisibility = View.VISIBLE
                )
                CameraViewState.RecordingVideo(new)
            }

            is CameraViewState.RecordingWithTimerVideo -> {
                val new = OverlayViewsStates(
                    mainActionsVisibility = true,
                    pipRecordingVisibility = if (supportsAllRecordingMode) View.INVISIBLE else View.GONE,
                    cameraInfoVisibility = cameraConfig.showCameraInfoAndPerformance
                )
                CameraViewState.RecordingWithTimerVideo(newState.timerEntry, new)
            }

            is CameraViewState.CapturingPhoto -> {
                val new = OverlayViewsStates(
                    mainActionsVisibility = true,
                    pipRecordingVisibility = if (supportsAllRecordingMode) View.INVISIBLE else View.GONE,
                    cameraInfoVisibility = cameraConfig.showCameraInfoAndPerformance,
                    videoIntervalVisibility = View.VISIBLE
                )
                CameraViewState.CapturingPhoto(new)
            }

            is CameraViewState.CapturingWithTimerPhoto -> {
                val new = OverlayViewsStates(
                    mainActionsVisibility = true,
                    pipRecordingVisibility = if (supportsAllRecordingMode) View.INVISIBLE else View.GONE,
                    cameraInfoVisibility = cameraConfig.showCameraInfoAndPerformance
                )
                CameraViewState.CapturingWithTimerPhoto(newState.timerEntry, new)
            }

            is CameraViewState.ApplyingBeauty -> {
                val new = OverlayViewsStates(
                    cameraInfoVisibility = cameraConfig.showCameraInfoAndPerformance,
                    setSwitchCameraVisibility = cameraConfig.supportsSwitchFacing,
                    setLightningVisibility = cameraConfig.supportsFlashlight && _cameraFacing.value == CameraFacing.BACK,
                    videoIntervalVisibility = View.INVISIBLE,
                    lutIntensityVisibility = View.INVISIBLE,
                    effectsIntensityVisibility = false,
                    beautyIntensityVisibility = true
                )
                CameraViewState.ApplyingBeauty(new)
            }

            is CameraViewState.Normal -> {
                photoCapturingState = PhotoState.Idle
                newState
            }

            else -> {
                newState
            }
        }
        _cameraViewState.value = state
    }

    // Releases effect resources and clears the engine provider. destroyCamera handles releasing
    // the player and the engine.
    override fun onCleared() {
        arEffectHandler.release()
        sdkManagerProvider.clear()
        super.onCleared()
    }

    // Binds both content providers to the host fragment and starts loading effect data in
    // viewModelScope.
    fun onCreate(hostFragment: WeakReference<Fragment>) {
        mediaContentProvider.init(hostFragment = hostFragment)
        musicTrackProvider.init(hostFragment = hostFragment)
        arEffectHandler.prepareData(viewModelScope)
    }

    // Turns a photo into a slideshow clip on IO, first calling eraseLastFromSession when the
    // timeline is empty. When the maker returns null nothing else happens. Otherwise the clip is
    // added, the UI updates run on Main, and the session is saved.
    internal fun makeVideoFromBitmap(bitmap: Bitmap) {
        launchCoroutine {
            if (videoRecordingTimeline.isEmpty()) {
                cameraSessionHelper.eraseLastFromSession()
            }
            imageToVideoMaker.createFromBitmap(bitmap)?.let {
                videoRecordingTimeline.add(
                    content = CameraVideoDetails(
                        durationMs = it.durationMs,
                        speed = it.speed,
                        sourceUri = it.sourceUri,
                        type = VideoSourceType.CAMERA_SLIDESHOW,
                        imageSourceUri = it.imageSourceUri,
                        pipApplied = false,
                        additionalAudioSourceUri = Uri.EMPTY,
                        containsAudio = false
                    )
                )

                withContext(Dispatchers.Main) {
                    notifyVideoLengthChanged()
                    resetState()
                    _videoRecordingChangedData.value = false
                    finishedVideoRecord.postEmptyEvent()
                }
                cameraSessionHelper.saveLastSession(videoRecordingTimeline.list())
                updateCurrentSession()
            }
        }
    }

    fun handleBeautyMask(toEnable: Boolean) {
        // Enabling applies the effect right away on the caller's thread; cancelling runs on IO.
        if (toEnable) {
            applyBeautyMask()
        } else {
            cancelBeautyEffect()
        }
    }

    // Remembered so prepareResourcesForBackground can select it again later.
    fun applySelectedBackground(galleryResource: SimpleGalleryResource) {
        lastBackgroundResource = galleryResource
        launchCoroutine {
            launchApplySelectedBackground(galleryResource)
        }
    }

    fun onEffectActivated() {
        launchCoroutine {
            launchOnEffectActivated()
        }
    }

    fun applyMaskEffect(arEffect: ArEffect) {
        launchCoroutine {
            launchApplyMaskEffect(arEffect)
        }
    }

    fun downloadEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.downloadEffect(checkableArEffect, viewModelScope)
    }

    fun isBeautyApplied() = beautificationEffectsAppliedData.value?.peekContent() == true

    fun isNormalState(): Boolean = _cameraViewState.value is CameraViewState.Normal

    private fun getCanApplyAREffects() = arEffectHandler.canApplyAReffects

    // Starts and activates the engine and opens the camera. It then re-sends an enabled
    // flashlight, optionally loads the last gallery resource, and marks the camera as opening
    // until the first frame arrives.
    fun openCamera(shouldApplyLastEffect: Boolean) {
        sdkManagerProvider.provide().also { sdkManager ->

            sdkManager.onStart()
            sdkManager.setCameraActive(true)
            sdkManager.openCamera()

            if (_flashlightEnabled.value ?: false) sdkManager.setFlashlightEnabled(true)

            if (shouldApplyLastEffect && getSupportsGallery()) {
                loadLastGalleryResource()
            }

            _cameraOpening.value = true
        }
    }

    private fun getSupportsBeautification(): Boolean {
        return cameraConfig.supportsBeautificationEffect && isRecordingEnabledWithoutMask
    }

    // Rebuilds the idle overlay from the config and current state and publishes a Normal view
    // state directly. Unlike handleState with Normal, it leaves a Capture photo state in place and
    // clears only Countdown states.
    fun resetState() {
        // Next and trim controls appear only when the timeline has clips and multi-records are
        // supported; the gallery appears only while the timeline is empty.
        val states = OverlayViewsStates(
            mainActionsVisibility = true,
            setSpeedVisibility = cameraConfig.supportsSpeedRecording
                .and(!pipApplied)
                .and(_cameraRecordMode.value?.peekContent() == RecordMode.Video),
            setMusicVisibility = supportsExternalMusic,
            setMuteMicVisibility = cameraConfig.supportsMuteMic
                .and(_cameraRecordMode.value?.peekContent() == RecordMode.Video),
            setPipPlayerVisibility = pipApplied,
            pipRecordingVisibility = if (supportsAllRecordingMode) View.VISIBLE else View.GONE,
            cameraInfoVisibility = cameraConfig.showCameraInfoAndPerformance,
            setTimerVisibility = timerStateProvider.supportsTimer,
            setSwitchCameraVisibility = cameraConfig.supportsSwitchFacing,
            setLightningVisibility = cameraConfig.supportsFlashlight && _cameraFacing.value == CameraFacing.BACK,
            videoIntervalVisibility = View.VISIBLE,
            setBeautyVisibility = getSupportsBeautification()
                .and(getCanApplyAREffects()),
            maskListVisibility = cameraConfig.supportsMasks
                .and(getCanApplyAREffects()),
            colorEffectListVisibility = cameraConfig.supportsColorEffects,
            setNextVisibility = videoRecordingTimeline.isNotEmpty()
                .and(cameraConfig.supportsMultiRecords),
            setGalleryVisibility = getSupportsGallery()
                .and(videoRecordingTimeline.isEmpty()),
            trimVideoVisibility = videoRecordingTimeline.isNotEmpty()
                .and(cameraConfig.supportsMultiRecords),
            lutIntensityVisibility = View.VISIBLE,
        ).also { currentOverlayViewsStates = it }
        _cameraViewState.value = CameraViewState.Normal(states)

        if (photoCapturingState == PhotoState.Countdown) {
            photoCapturingState = PhotoState.Idle
        }
        if (videoRecordingState == VideoRecordingState.Countdown) {
            videoRecordingState = VideoRecordingState.Idle
        }
    }

    fun getVideoRecordingTimeline(): VideoRecordingTimeline = videoRecordingTimeline

    // Throws IllegalStateException if the speed LiveData holds null.
    val videoRecordingSpeedValue: Speed
        get() = checkNotNull(_videoRecordSpeed.value) { "'speed' must be set!" }

    // Requires both a license that allows pip and a valid source resolved at construction.
    val pipApplied: Boolean
        get() = FenriroLicenseManager.getLicense().supportsPip && pipSourceParams != null

    // True when pip is applied and some recording time has been reported.
    val pipRecorded: Boolean
        get() = pipApplied && _videoRecordingLengthData.value != 0

    // Both Video and Photo must be offered and pip must be off.
    val supportsAllRecordingMode: Boolean
        get() = !pipApplied && recordingModesProvider.availableModes
            .containsAll(listOf(RecordMode.Video, RecordMode.Photo))

    // The gallery is offered only when configured and when recording without a mask is enabled.
    fun getSupportsGallery(): Boolean =
        cameraConfig.supportsGallery && isRecordingEnabledWithoutMask

    val supportsExternalMusic: Boolean
        get() = cameraConfig.supportsExternalMusic && !pipApplied

    fun getCurrentSessionData(): MutableLiveData<Event<Session?>> = currentSessionData

    fun getCheckableMasksData(): LiveData<List<CheckableArEffect>> = _checkableMasksData

    // Removes any earlier source before adding it again, because MediatorLiveData rejects adding
    // the same source with a different observer. Masks are ordered by their position in the sorted
    // names; names missing from that list get index -1 and sort first.
    fun prepareMaskEffects() {
        _checkableMasksData.value = emptyList()
        _checkableMasksData.removeSource(arEffectHandler.checkableArMasksData)
        val sortedMasksNames = arEffectHandler.getSortedMasksNames(LocalEffectPredicate)
        _checkableMasksData.apply {
            addSource(arEffectHandler.checkableArMasksData) { masks ->
                value = masks.sortedBy { sortedMasksNames.indexOf(it.effect.name) }
            }
        }
    }

    fun setLastMaskEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.setLastMaskEffect(checkableArEffect)
    }

    fun toggleLastMaskEffect(checkableArEffect: CheckableArEffect) {
        arEffectHandler.toggleLastMaskEffect(checkableArEffect)
    }

    fun setLastLutEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.setLastLutEffect(checkableEffect)
    }

    fun toggleLastLutEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.toggleLastLutEffect(checkableEffect)
    }

    // Clears the stored session, refreshes currentSessionData and posts clearSessionData, all from
    // IO.
    fun clearLastSession() {
        launchCoroutine {
            cameraSessionHelper.clearLastSession()
            updateCurrentSession()
            clearSessionData.postValue(Event(Unit))
        }
    }

    fun handleTrack(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit
    ) {
        musicTrackProvider.handleResult(
            hostFragment = hostFragment,
            intent = intent,
            block = block
        )
    }

    // A surface callback is added first so size changes update the pip layout. The engine then
    // gets the surface, hardware class, fps mode, draw size, listener, facing and pip source. The
    // layout observer is registered last; observeForever delivers the current list at once, which
    // sets the pip composition.
    fun initCamera(surfaceView: SurfaceView) {
        getSurfaceSize(surfaceView = surfaceView)

        sdkManagerProvider.provide().also {
            it.setSurfaceView(surfaceView)
            it.setHardwareClass(hardwareClassProvider.provideHardwareClass())
            it.setFpsMode(cameraConfig.cameraFpsMode)
            it.setDrawSize(getDrawSize())
            it.setCameraListener(cameraCallback)
            it.setFacing(cameraFacing.value ?: CameraFacing.BACK)
            it.setPipSourceParams(pipSourceParams?.params ?: PictureInPictureSourceParams.EMPTY)
        }

        updateCurrentSession()

        pipLayoutSettingsData.observeForever(pipLayoutSettingsInternalObserver)
    }

    // Returns null for an empty URI, for a file the validator does not mark VALID_FILE, or when
    // duration extraction throws IllegalArgumentException or IOException (which is logged).
    private fun getPipSourceVideoParams(pictureInPictureSourceParams: PictureInPictureSourceParams): PipSourceParams? {
        return when {
            pictureInPictureSourceParams.uri == Uri.EMPTY -> null
            videoValidator.getValidationResult(pictureInPictureSourceParams.uri) != MediaValidationResultType.VALID_FILE ->
                null
            else -> try {
                PipSourceParams(
                    params = pictureInPictureSourceParams,
                    durationMs = videoDurationExtractor.extractDurationMilliSec(
                        getApplication<Application>(),
                        pictureInPictureSourceParams.uri
                    )
                )
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "DurationExtractor exception: ${e.message}")
                null
            } catch (e: IOException) {
                Log.w(TAG, "DurationExtractor exception: ${e.message}")
                null
            }
        }
    }

    // Only surfaceChanged is handled. Each size goes through the screenSizeParams setter, which
    // rebuilds the pip layouts when the size differs.
    private fun getSurfaceSize(surfaceView: SurfaceView) {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {}

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                screenSizeParams = screenSizeParams.copy(renderSize = Size(width, height))
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
    }

    // Takes the optimal preview size and fits it to the current aspect ratio. initCamera and
    // calculateAvailableDuration both call it, so the bit rate estimate uses the same size the
    // engine draws.
    private fun getDrawSize(): Size {
        return mediaResolutionProvider.provideOptimalCameraPreviewSize()
            .let {
                mediaSizeResolver.resolveSize(
                    exact = it,
                    aspectRatio = aspectRatioProvider.provide()
                )
            }
    }

    private fun applyBeautyMask() {
        arEffectHandler.applyBeautyEffect()
    }

    private fun cancelBeautyEffect() {
        launchCoroutine {
            arEffectHandler.cancelBeautyEffect()
        }
    }

    /**
     * Loads the last recorded resource to show in the gallery view
     */
    private fun loadLastGalleryResource() {
        // Runs on Main rather than on the default IO dispatcher.
        launchCoroutine(Dispatchers.Main) {
            launchLoadLastGalleryResource()
        }
    }

    fun getLastGalleryResourceData(): MutableLiveData<Event<LastGalleryResourceResult>> = lastGalleryResourceData

    /**
     * Delete one recorded file from list
     */
    fun deleteRecording(videoDetails: VideoDetails) {
        // Does nothing when the timeline is empty. Otherwise, on IO, it removes the clip, tells
        // the engine the new total, deletes the recording through the session helper and refreshes
        // the session data.
        launchCoroutine {
            if (videoRecordingTimeline.isNotEmpty()) {
                videoRecordingTimeline.removeItem(videoDetails)
                notifyVideoLengthChanged()
                cameraSessionHelper.deleteRecording(videoDetails)
                updateCurrentSession()
            }
        }
    }

    /**
     * Get the source uris and the image source uris of all recordings
     */
    fun getListOfMedias(): List<Uri> {
        // Each clip adds its source URI, followed by its image URI when it has one, so photo clips
        // add two entries.
        val mediasList = arrayListOf<Uri>()

        videoRecordingTimeline.list().forEach {
            mediasList.add(it.sourceUri)

            it.imageSourceUri?.let { imageSourceUri ->
                mediasList.add(imageSourceUri)
            }
        }
        return mediasList
    }

    /**
     * Return True if list is not empty, False otherwise
     */
    fun containsChanges(): Boolean {
        return videoRecordingTimeline.isNotEmpty()
    }

    // A null URI yields Empty.
    fun convertToSimpleGalleryResource(uri: Uri?): SimpleGalleryResource {
        return uri?.let { simpleMediaDataProvider.convertToSimpleGalleryResource(it) }
            ?: Empty()
    }

    val cameraRecordMode: LiveData<Event<RecordMode>>
        get() = _cameraRecordMode

    // Result posted to lastGalleryResourceData: either a URI to show or NotAvailable.
    sealed class LastGalleryResourceResult {

        data class Content(val sourceUri: Uri) : LastGalleryResourceResult()

        object NotAvailable : LastGalleryResourceResult()
    }
}
