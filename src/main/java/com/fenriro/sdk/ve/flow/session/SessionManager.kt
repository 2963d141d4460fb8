/*
 * Rebuilds the screen stack of the last editing session and keeps the entry point and music
 * effects in the session params file. loadLastSession reads the stored entry point on the IO
 * scope, drains the saved Session stack through toFragments, and posts the resulting fragments as
 * a one-shot Event on lastSessionData. Each session type maps to a restore helper that calls its
 * provider's restoreSession and returns a fragment, or null when that screen should be skipped.
 * The music-effect methods turn recorded ranges into timeline-placed MusicEffect entries and write
 * them to the same params file. currentEntryPoint is shared between the save, load and drafts-mode
 * paths.
 */
package com.fenriro.sdk.ve.flow.session

import android.content.Context
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.isAvailable
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.containsPipVideo
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.ve.domain.toVideoRecordRange
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.util.Stack
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Saves and restores the session params, the entry point and the screens of the last session.
 */
class SessionManager internal constructor(
    private val cameraSessionHelper: CameraSessionHelper,
    private val sessionParamsProvider: SessionParamsProvider,
    private val editorSessionProvider: EditorSessionProvider,
    private val videoTrimmerSessionProvider: VideoTrimmerSessionProvider,
    private val cameraSessionProvider: CameraSessionProvider,
    private val editorSessionHelper: EditorSessionHelper,
    private val context: Context,
    private val draftManager: DraftManager,
) {

    /**
     * Written from a background coroutine with postValue, so observers receive the restored stack
     * on the main thread, wrapped in Event so it is handled once.
     */
    private val _lastSessionData = MutableLiveData<Event<RestoreSessionArgs>>()
    internal val lastSessionData: LiveData<Event<RestoreSessionArgs>>
        get() = _lastSessionData

    /**
     * All file reads and writes launched here run on the IO dispatcher; the scope is never
     * cancelled within this class.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)

    /**
     * In-memory copy of the entry point; saveEntryPoint and updateEntryPoint set it, and
     * loadLastSession replaces it with the value read from the params file.
     */
    private var currentEntryPoint: EntryPoint = EntryPoint.DEFAULT

    val isDraftsMode: Boolean
        get() {
            return isDrafts(currentEntryPoint)
        }

    /**
     * The field changes at once, while the file write runs later on the IO scope, so isDraftsMode
     * reflects the new value before it is persisted.
     */
    fun saveEntryPoint(entryPoint: EntryPoint) {
        currentEntryPoint = entryPoint
        scope.launch {
            serializeEntryPoint(entryPoint)
        }
    }

    /**
     * Unlike saveEntryPoint, this writes on the caller's thread, so the DRAFTS entry point is on
     * disk when the call returns.
     */
    fun updateEntryPoint() {
        currentEntryPoint = EntryPoint.DRAFTS
        serializeEntryPoint(currentEntryPoint)
    }

    fun loadLastSession(forceRestore: Boolean, enableRecordingWithoutMask: Boolean) {
        scope.launch {
            // The entry point is read first because toFragments and the posted args both depend on
            // it.
            currentEntryPoint = getEntryPoint()
            val sessions = toFragments(cameraSessionHelper.lastSession, currentEntryPoint, enableRecordingWithoutMask)
            _lastSessionData.postValue(
                Event(
                    RestoreSessionArgs(
                        session = sessions,
                        forceRestore = forceRestore,
                        entryPoint = currentEntryPoint
                    )
                )
            )
        }
    }

    private fun serializeEntryPoint(entryPoint: EntryPoint) {
        SessionJsonSerializer.serializeEntryPoint(
            dest = sessionParamsProvider.sessionParamsFile,
            entryPoint = entryPoint.toString()
        )
        // After each entry-point write the editor provider restores its session, so every path
        // through this method, including the default written by getEntryPoint, triggers it.
        editorSessionProvider.restoreSession()
    }

    private fun getEntryPoint(): EntryPoint {
        val stringEntryPoint = SessionJsonSerializer.deserializeEntryPoint(
            source = sessionParamsProvider.sessionParamsFile
        )
        // A missing value is treated as a first run: DEFAULT is written back, so later reads find
        // it.
        return if (stringEntryPoint == null) {
            serializeEntryPoint(EntryPoint.DEFAULT)
            EntryPoint.DEFAULT
        } else {
            EntryPoint.fromString(stringEntryPoint)
        }
    }

    private fun restoreEditorSession(
        videoRecordRanges: List<VideoRecordRange>,
        isEntryPointDraftEditor: Boolean,
        enableRecordingWithoutMask: Boolean,
    ): SdkBaseFragment? {
        // No playable ranges means there is nothing to edit, so no editor screen is restored and
        // the provider is left untouched.
        if (videoRecordRanges.isEmpty()) return null

        editorSessionProvider.restoreSession()

        if (isEntryPointDraftEditor) {
            // switch to the parent draft to restore its effects, then back to the current draft
            val currentDraft = draftManager.current.value
            val parentDraft = currentDraft.parent
            // sessionParamsFile is read while the parent draft is current, then the original draft
            // is set back; a draft without a parent skips the swap.
            if (parentDraft != null) {
                draftManager.setCurrentDraft(parentDraft)
                editorSessionProvider.updateParentEffects(sessionParamsProvider.sessionParamsFile)
                draftManager.setCurrentDraft(currentDraft)
            }
        }

        val videoRanges = VideoRangeList(videoRecordRanges)
        return EditorFragment.newInstance(
            args = EditorArgs(
                videoRanges = videoRanges,
                containsPip = videoRanges.containsPipVideo(),
                enableRecordingWithoutMask = enableRecordingWithoutMask
            )
        )
    }

    private fun restoreTrimmerSession(
        ranges: List<VideoRecordRange>,
        audioTrackData: TrackData?,
        hasFragments: Boolean,
        isEntryPointDraftEditor: Boolean,
        enableRecordingWithoutMask: Boolean,
    ): SdkBaseFragment? {
        // For a drafts entry point, a trimmer is only restored when it would be the first fragment
        // pushed; if a later screen was already restored, the trimmer is dropped.
        if (ranges.isEmpty() || (hasFragments && isEntryPointDraftEditor)) return null

        videoTrimmerSessionProvider.restoreSession()
        return VideoTrimmerFragment.newInstance(
            videoRangeList = VideoRangeList(ranges),
            audioTrackData = audioTrackData,
            needToUseChunkedExport = false,
            targetAspect = null,
            enableRecordingWithoutMask = enableRecordingWithoutMask
        )
    }

    private fun restoreCameraSession(
        entryPoint: EntryPoint,
        isEmptyVideoRecords: Boolean,
        isFragmentsStackEmpty: Boolean,
        audioTrackData: TrackData?,
        enableRecordingWithoutMask: Boolean,
    ): SdkBaseFragment? {
        // Drafts never reopen the camera. A session with no records comes back only when the entry
        // point is CAMERA and another fragment is already on the stack; for example, an empty
        // camera session popped first yields null.
        if (isDrafts(entryPoint) || (isEmptyVideoRecords && (isFragmentsStackEmpty || entryPoint != EntryPoint.CAMERA))) return null
        cameraSessionProvider.restoreSession()
        return CameraFragment.newInstance(
            audioTrackData,
            null,
            CameraSessionType.RESTORED_SESSION,
            bundleOf("ENABLE_RECORDING_WITHOUT_MASK" to enableRecordingWithoutMask)
        )
    }

    /**
     * Videos whose files fail isAvailable are dropped and the remaining order is kept, so a
     * session whose videos are all missing yields an empty list and its editor or trimmer is
     * skipped.
     */
    private fun getResultRanges(session: Session): List<VideoRecordRange> =
        session.videoRecords.mapNotNull { videoDetails ->
            if (videoDetails.isAvailable(context)) {
                videoDetails.toVideoRecordRange()
            } else {
                null
            }
        }

    private fun Stack<SdkBaseFragment>.pushNotNull(fragment: SdkBaseFragment?) {
        if (fragment != null) {
            push(fragment)
        }
    }

    private fun toFragments(
        sessions: Stack<Session>,
        entryPoint: EntryPoint,
        enableRecordingWithoutMask: Boolean,
    ): Stack<SdkBaseFragment> {
        val fragments = Stack<SdkBaseFragment>()
        // The input stack is emptied by popping, so the most recent session is handled first and
        // ends at the bottom of the returned stack; the hasFragments and isFragmentsStackEmpty
        // checks therefore see only sessions newer than the current one.
        while (sessions.isNotEmpty()) {
            val session = sessions.pop()
            val fragment = when (session.type) {
                SessionType.EDITOR -> restoreEditorSession(
                    getResultRanges(session),
                    isDrafts(entryPoint),
                    enableRecordingWithoutMask
                )
                SessionType.TRIMMER -> restoreTrimmerSession(
                    ranges = getResultRanges(session),
                    audioTrackData = session.musicTrack,
                    hasFragments = fragments.isNotEmpty(),
                    isEntryPointDraftEditor = isDrafts(entryPoint),
                    enableRecordingWithoutMask
                )
                SessionType.CAMERA -> restoreCameraSession(
                    entryPoint = entryPoint,
                    isEmptyVideoRecords = session.videoRecords.isEmpty(),
                    isFragmentsStackEmpty = fragments.isEmpty(),
                    audioTrackData = session.musicTrack,
                    enableRecordingWithoutMask
                )
            }
            fragments.pushNotNull(fragment)
        }

        return fragments
    }


    /**
     * Serializes [audioTrackData] as a single music effect spanning the whole duration of [videos].
     */
    fun addCameraTrackToMusicEffects(videos: List<VideoDetails>, audioTrackData: TrackData?) {
        // Nothing is written when there is no track; otherwise one effect starts at timeline 0 and
        // lasts the summed length, e.g. videos of 3000 and 2000 ms give a 5000 ms effect.
        audioTrackData?.let { track ->
            scope.launch {
                SessionJsonSerializer.serializeMusicEffects(
                    dest = sessionParamsProvider.sessionParamsFile
                ) {
                    val musicEffect = editorSessionHelper.buildEditorMusicEffect(
                        trackData = track,
                        startOffsetMs = 0L,
                        startOffsetMsOnSource = track.fromMs,
                        durationMs = videos
                            .fold(0L) { acc, videoDetails -> acc + videoDetails.durationMs },
                        trackOffset = 0L
                    )
                    SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(listOf(musicEffect))
                }
            }
        }
    }

    fun addTrimmedCameraTrackToMusicEffects(recordRanges: List<VideoRecordRange>, audioTrackData: TrackData?) {
        // Runs even with a null track; calculateResultAudioList then returns an empty list, so an
        // empty music-effect list is serialized.
        scope.launch {
            SessionJsonSerializer.serializeMusicEffects(
                dest = sessionParamsProvider.sessionParamsFile
            ) {
                val musicEffects = buildMusicEffects(
                    calculateResultAudioList(
                        recordRanges,
                        audioTrackData
                    )
                )
                SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(musicEffects)
            }
        }
    }

    /**
     * Each effect is placed right after the previous one: trackOffset is the running sum of
     * effectDurationMs, so effects lasting 1500 and 200 ms get offsets 0 and 1500.
     */
    internal fun buildMusicEffects(trackEffects: List<TrackEffectInfo>): List<MusicEffect> {
        val musicEffects = ArrayList<MusicEffect>(trackEffects.size)
        var timelineOffsetMs = 0L
        trackEffects.forEach { entry ->
            val musicEffect = editorSessionHelper.buildEditorMusicEffect(
                trackData = entry.trackData,
                durationMs = entry.durationMs,
                startOffsetMs = entry.startOffsetMs,
                startOffsetMsOnSource = entry.startOffsetMsOnSource,
                trackOffset = timelineOffsetMs
            )
            timelineOffsetMs += musicEffect.effectDurationMs
            musicEffects += musicEffect
        }
        return musicEffects
    }

    /**
     * A null range or a range with no type never plays the track.
     */
    private fun shouldPlayAudioTrack(currentRange: VideoRecordRange?): Boolean =
        currentRange?.type?.run(VideoSourceType::isTrackApplicable) ?: false

    /**
     * Merges consecutive track-applicable ranges into continuous audio spans on the recording
     * timeline; ranges of other types leave gaps.
     */
    internal fun calculateResultAudioList(
        recordRanges: List<VideoRecordRange>,
        audioTrackData: TrackData?
    ): List<TrackEffectInfo> {

        // return immediately if there is no audio track
        if (audioTrackData == null) {
            return emptyList()
        }

        val audioEffectMediaRanges = ArrayList<AudioEffectInfo>()
        // Timeline position, in ms, of the start of the current range; it advances for every
        // range, whether or not it plays audio.
        var cursorOffset = 0L

        recordRanges.forEach { range ->
            val shouldAppendTrack = shouldPlayAudioTrack(range)
            if (shouldAppendTrack) {
                val lastItem = audioEffectMediaRanges.lastOrNull()

                // A span whose end equals the cursor is contiguous with this range and is
                // lengthened. For applicable ranges of 1000 and 500 ms the first makes 0..1000 and
                // the second extends it to 0..1500.
                if (lastItem?.playbackRange?.last == cursorOffset) {
                    // just extend range
                    audioEffectMediaRanges[audioEffectMediaRanges.lastIndex] = AudioEffectInfo(
                        LongRange(
                            lastItem.playbackRange.first,
                            lastItem.playbackRange.last + range.providePlaybackDurationMs()
                        ),
                        playbackOffset = lastItem.playbackOffset
                    )
                } else {
                    val audioEffectPlaybackOffset = lastItem?.playbackOffset ?: 0L
                    val range = LongRange(
                        cursorOffset,
                        cursorOffset + range.providePlaybackDurationMs()
                    )
                    // playbackOffset accumulates the audio length of earlier spans: after 0..1500,
                    // a non-applicable 300 ms range and an applicable 200 ms range, the new span
                    // is 1800..2000 with offset 0 + 1500.
                    val playbackOffset = lastItem?.playbackRange?.let { it.last - it.first } ?: 0L
                    audioEffectMediaRanges += AudioEffectInfo(
                        playbackRange = range,
                        playbackOffset = audioEffectPlaybackOffset + playbackOffset
                    )
                }
            }
            cursorOffset += range.providePlaybackDurationMs()
        }

        // Each span becomes its own track copy with a fresh UUID; the example gives entries
        // starting at 0 for 1500 ms and at 1800 for 200 ms, both starting from the track's fromMs
        // on the source.
        val resultList = audioEffectMediaRanges.map { mediaRangeOffset ->
            TrackEffectInfo(
                trackData = audioTrackData.copy(UUID.randomUUID()),
                startOffsetMs = mediaRangeOffset.playbackRange.first,
                startOffsetMsOnSource = audioTrackData.fromMs,
                durationMs = mediaRangeOffset.playbackRange.last - mediaRangeOffset.playbackRange.first,
            )
        }
        return resultList
    }
}
