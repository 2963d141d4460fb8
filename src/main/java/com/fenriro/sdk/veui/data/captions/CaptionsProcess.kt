/*
 * Runs captions generation for an editing session as two state machines, upload and transcription,
 * each held in a MutableStateFlow and merged by statusFlow into CaptionsProcessStatus values.
 * upload() stores the language and video ranges, resets stale state and launches
 * handleUploadAsync, which prepares an audio file, uploads it or reuses a cached location, and
 * emits an UploadState. transcribe() restarts the animated progress and posts a Requested state.
 * Once upload reaches Success, the combine block calls handleTranscribeAsync, whose results feed
 * back into transcribeFlow. Retries, restarts and progress stopping run inside the combine lambda,
 * so they happen only while statusFlow is being collected; stop() cancels the jobs and resets both
 * states.
 */
package com.fenriro.sdk.veui.data.captions

import android.os.SystemClock
import android.util.Log
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.data.EditorSessionHelper
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * progressIncrementDelay is the base step of the progress animation. restartTranscribeDelay is the
 * wait before transcription is requested again after a NoContent result.
 */
internal class CaptionsProcess(
    private val sessionHelper: EditorSessionHelper,
    val captionsProcessor: CaptionsProcessor,
    private val progressIncrementDelay: Long = 200L,
    private val restartTranscribeDelay: Long = 3000L
) {
    /**
     * restart() and handleUploadAsync read this and selectedVideoRanges without a check, so
     * upload() must have run first or access throws.
     */
    private lateinit var selectedLanguage: CaptionsLanguage
    private lateinit var selectedVideoRanges: List<VideoRecordRange>
    /**
     * Holds one upload location per language. It is cleared completely when the video ranges
     * change, and the current language's entry is removed on any failure, so a later attempt
     * uploads again.
     */
    private val locationsCache = mutableMapOf<CaptionsLanguage, String>()
    /**
     * Reset by each upload() and incremented per transcribe call; it is only used in logging.
     */
    private var counterTranscribeRequests: Int = 0
    /**
     * Scope from the latest upload(), reused by restart().
     */
    private lateinit var prepareCoroutineScope: CoroutineScope
    /**
     * Public progress value, emitted from 1 to 99 by startProgressAsync; it never reaches 100
     * here.
     */
    val animatedProgressFlow = MutableStateFlow<Int>(0)
    private var animatedProgressJob: Job? = null
    private var uploadJob: Job? = null
    /**
     * elapsedRealtime when upload() began, used for the duration logged on Success; stop() resets
     * it to -1.
     */
    private var totalTimeMs: Long = -1L
    private val uploadFlow = MutableStateFlow<UploadState>(UploadState.Default)
    private val transcribeFlow = MutableStateFlow<TranscribeState>(TranscribeState.Default)

    /**
     * The guard lets the failure branches of statusFlow call this even when upload() has never set
     * a language.
     */
    private fun removeCachedLocation() {
        if (::selectedLanguage.isInitialized) {
            locationsCache.remove(selectedLanguage)
        }
    }

    /**
     * Dropping the cached location forces a fresh upload. Setting Requested() means transcription
     * starts again as soon as the new upload reports Success.
     */
    private fun restart() {
        removeCachedLocation()
        uploadFlow.value = UploadState.InProgress
        transcribeFlow.value = TranscribeState.Requested()

        upload(prepareCoroutineScope, selectedLanguage, selectedVideoRanges)
    }

    /**
     * Returns null when no upload succeeded for that language or its entry was removed after a
     * failure.
     */
    internal fun getLocation(language: CaptionsLanguage): String? {
        return locationsCache.get(language)
    }

    private suspend fun handleUploadAsync() {
        logD("Handle upload captions by language = $selectedLanguage")

        withContext(Dispatchers.IO) {
            // A video without audio is handled like an unprepared file: it becomes
            // UploadState.Failure, which statusFlow reports as NoSpeechRecognized.
            val prepared = try {
                captionsProcessor.prepareAudioFile(sessionHelper.moviesStorage, selectedVideoRanges)
            } catch (e: CaptionsProcessor.NoAudioException) {
                Log.w("CaptionsProcessor", "Cannot prepare audio: video has no audio")
                false
            }

            if (!prepared) {
                Log.w("CaptionsProcessor", "Cannot upload captions: audio file is not prepared")
                uploadFlow.emit(UploadState.Failure)
                return@withContext
            }

            uploadFlow.emit(UploadState.InProgress)
            val cachedLocation = locationsCache[selectedLanguage]

            // A blank cached location counts as missing and triggers a real upload.
            val result = if (cachedLocation.isNullOrBlank()) {
                captionsProcessor.upload(selectedLanguage).also {
                    logD("Audio file is uploaded. Received location = $it")
                }
            } else {
                logD("Use cached location = $cachedLocation")
                CaptionsUploadResult.Success(cachedLocation)
            }

            when (result) {
                is CaptionsUploadResult.Success -> {
                    // Stored so that a later upload() with the same language and ranges skips the
                    // network upload.
                    locationsCache[selectedLanguage] = result.location
                    uploadFlow.emit(UploadState.Success(result.location))
                }
                CaptionsUploadResult.InternetConnectionError -> uploadFlow.emit(UploadState.NoInternetConnectionFailure)
                // This error shares the generic Failure state; statusFlow maps both to
                // NoSpeechRecognized.
                CaptionsUploadResult.NoSpeechRecognisedError -> uploadFlow.emit(UploadState.Failure)
            }
        }
    }

    /**
     * combine runs again whenever either flow changes, using the latest value of both. Any upload
     * state other than Success decides the status alone; null results are dropped by
     * filterNotNull. Because handleTranscribeAsync is awaited inside this lambda, StateFlow
     * conflation means only the latest transcribe state is seen after it returns.
     */
    val statusFlow: Flow<CaptionsProcessStatus> = combine(
        uploadFlow, transcribeFlow
    ) { uploadState, transcribeState ->
        logD(
            "---> States received \n                    upload = $uploadState,\n                    transcribe = $transcribeState\n        ".trimMargin()
        )

        // Success yields null here, so the status then comes from the transcribe state below.
        val defaultStatus = when (uploadState) {
            UploadState.Default -> {
                CaptionsProcessStatus.Default
            }
            UploadState.Canceled -> {
                CaptionsProcessStatus.Canceled
            }
            UploadState.InProgress -> {
                CaptionsProcessStatus.InProgress()
            }
            UploadState.Failure -> {
                removeCachedLocation()
                stopProgress()
                CaptionsProcessStatus.NoSpeechRecognized
            }
            UploadState.NoInternetConnectionFailure -> {
                removeCachedLocation()
                stopProgress()
                CaptionsProcessStatus.NoInternetConnection
            }
            else -> null
        }

        defaultStatus?.let {
            logD("Send state --> $it")
            return@combine it
        }

        if (uploadState !is UploadState.Success) return@combine defaultStatus

        // Emit other statuses when upload state success
        val newStatus = when (transcribeState) {
            is TranscribeState.Failure -> {
                // Removing the location means the next upload() for this language uploads the
                // audio again instead of reusing a location that failed.
                removeCachedLocation()
                stopProgress()
                CaptionsProcessStatus.NoSpeechRecognized
            }
            is TranscribeState.InProgress -> {
                CaptionsProcessStatus.InProgress()
            }
            is TranscribeState.NoInternetConnection -> {
                removeCachedLocation()
                stopProgress()
                CaptionsProcessStatus.NoInternetConnection
            }
            is TranscribeState.NotFound -> {
                // Upload and transcription are started again from scratch
                restart()
                // restart() sets upload back to InProgress, so the next combine pass reports plain
                // InProgress until the new upload succeeds.
                CaptionsProcessStatus.InProgress(2000)
            }
            is TranscribeState.Requested -> {
                // This suspends the lambda until the transcribe call finishes, including the
                // NoContent wait. The InProgress status below is therefore emitted only
                // afterwards.
                handleTranscribeAsync(uploadState.location)
                // noContent is true only for retries after NoContent. Example: Requested(true)
                // gives InProgress(1000), while the first Requested() gives InProgress().
                val delay = if (transcribeState.noContent) 1000 else null
                CaptionsProcessStatus.InProgress(delay)
            }
            is TranscribeState.Success -> {
                stopProgress()

                val totalTime = (SystemClock.elapsedRealtime() - totalTimeMs)

                logD(
                    """Captions processing finished:
                        | total time = $totalTime ms""".trimMargin()
                )

                // An empty result list is reported as no speech. Each caption gets a fresh random
                // UUID, so the same results mapped twice get different ids.
                if (transcribeState.resultList.isNotEmpty()) {
                    CaptionsProcessStatus.Success(captions = transcribeState.resultList.map { r ->
                        CaptionsData(
                            uuid = UUID.randomUUID(),
                            endTime = r.endMs,
                            startTime = r.startMs,
                            text = r.text
                        )
                    })
                } else {
                    CaptionsProcessStatus.NoSpeechRecognized
                }
            }
            else -> {
                // The only remaining case is TranscribeState.Default: upload has finished but
                // transcribe() has not been called yet.
                CaptionsProcessStatus.InProgress()
            }
        }

        logD("Send state1 --> $newStatus")
        return@combine newStatus
    }.filterNotNull()

    private suspend fun handleTranscribeAsync(location: String) {
        withContext(Dispatchers.IO) {
            counterTranscribeRequests += 1
            logD("Transcribe by location = $location")
            transcribeFlow.emit(TranscribeState.InProgress)
            when (val result = captionsProcessor.transcribe(location)) {
                is CaptionsProcessor.TranscribeResult.Failure -> {
                    transcribeFlow.emit(TranscribeState.Failure)
                }
                CaptionsProcessor.TranscribeResult.NoInternetConnection -> {
                    transcribeFlow.emit(TranscribeState.NoInternetConnection)
                }
                // This makes a polling loop. After the wait, Requested(true) makes statusFlow call
                // this method again. The loop ends once stopProgress() has cleared the progress
                // job, because a null job counts as cancelled.
                CaptionsProcessor.TranscribeResult.NoContent -> {
                    val attempt = counterTranscribeRequests
                    logD("No transcribed results by location = $location, attempt = $attempt!")
                    //wait some time before next call
                    delay(restartTranscribeDelay)
                    if (!isAnimatedProgressCancelled())
                        transcribeFlow.emit(TranscribeState.Requested(true))
                }
                is CaptionsProcessor.TranscribeResult.Success -> {
                    transcribeFlow.emit(TranscribeState.Success(resultList = result.resultList))
                }
                CaptionsProcessor.TranscribeResult.NotFound -> {
                    Log.w("CaptionsProcessor", "Server could not find transcribed result by location. Restart!")
                    transcribeFlow.emit(TranscribeState.NotFound)
                }
            }
        }
    }

    /**
     * Slows down as it climbs. With the default 200 ms, steps 1–49 take 200 ms each (9.8 s), 50–79
     * take 400 ms (12 s), 80–89 take 1 s (10 s) and 90–99 take 2 s (20 s), so 99 is reached after
     * about 51.8 s.
     */
    private suspend fun startProgressAsync() {
        withContext(Dispatchers.IO) {
            for (i in 1..99) {
                logD("Animated progress = $i")
                delay(when {
                    i < 50 -> progressIncrementDelay
                    i in 50..79 -> 2 * progressIncrementDelay
                    i in 80..89 -> 5 * progressIncrementDelay
                    else -> 10 * progressIncrementDelay
                })
                if (isActive) {
                    animatedProgressFlow.emit(i)
                }
            }
        }
    }

    /**
     * Waits for the cancellation to complete, then clears the job, which also makes
     * isAnimatedProgressCancelled return true.
     */
    private suspend fun stopProgress() {
        animatedProgressJob?.cancelAndJoin()
        animatedProgressJob = null
    }

    internal fun isAnimatedProgressCancelled(): Boolean {
        // A missing job counts as cancelled; this is what stops the NoContent retry loop.
        return animatedProgressJob?.isCancelled ?: true
    }

    fun isCanceled(): Boolean {
        return uploadFlow.value is UploadState.Canceled
    }

    /**
     * Upload failures are left in place so the error status stays visible. A finished
     * transcription resets upload to Default. Work still pending marks upload as Canceled, which
     * statusFlow reports as Canceled. Default, Failure and NoInternetConnection transcribe states
     * leave the upload state unchanged.
     */
    suspend fun stop() {
        totalTimeMs = -1L

        when (uploadFlow.value) {
            UploadState.Failure,
            UploadState.NoInternetConnectionFailure -> {
                Log.w("CaptionsProcessor", "Unable to upload file")
            }
            else -> {
                when (transcribeFlow.value) {
                    is TranscribeState.Success -> uploadFlow.value = UploadState.Default
                    TranscribeState.Default,
                    TranscribeState.Failure,
                    TranscribeState.NoInternetConnection -> {}
                    else -> uploadFlow.value = UploadState.Canceled
                }
            }
        }

        transcribeFlow.value = TranscribeState.Default

        uploadJob?.cancelAndJoin()
        stopProgress()
    }

    /**
     * Changed ranges invalidate every cached location and the transcription. A changed language
     * only resets the transcription and keeps other languages' cache entries. Example: calling
     * with language A and then with B on the same ranges keeps A's location, but B is uploaded.
     * The previous upload job is cancelled without waiting for it.
     */
    fun upload(coroutineScope: CoroutineScope, language: CaptionsLanguage, videoRanges: List<VideoRecordRange>) {
        logD("Upload audio by language = $language")
        totalTimeMs = SystemClock.elapsedRealtime()
        prepareCoroutineScope = coroutineScope

        if (::selectedVideoRanges.isInitialized) {
            if (this.selectedVideoRanges != videoRanges) {
                transcribeFlow.value = TranscribeState.Default
                locationsCache.clear()
            }
        }

        this.selectedVideoRanges = videoRanges

        if (::selectedLanguage.isInitialized) {
            if (this.selectedLanguage != language) {
                transcribeFlow.value = TranscribeState.Default
            }
        }

        this.selectedLanguage = language

        uploadFlow.value = UploadState.InProgress

        counterTranscribeRequests = 0
        uploadJob?.cancel()
        uploadJob = coroutineScope.launch { handleUploadAsync() }
    }

    /**
     * The old progress job is fully cancelled before a new one starts from 1. Requested() can be
     * posted before the upload finishes, because transcription only starts once statusFlow sees
     * the upload reach Success.
     */
    fun transcribe(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            animatedProgressJob?.cancelAndJoin()
            animatedProgressJob = coroutineScope.launch { startProgressAsync() }
            transcribeFlow.emit(TranscribeState.Requested())
        }
    }

    /**
     * Upload side of the process; only Success carries data, the location later passed to
     * transcription.
     */
    sealed class UploadState {
        object Default : UploadState() {
            override fun toString() = "UploadState.Default"
        }

        object InProgress : UploadState() {
            override fun toString() = "UploadState.InProgress"
        }

        object Failure : UploadState() {
            override fun toString() = "UploadState.Failure"
        }

        object Canceled : UploadState() {
            override fun toString() = "UploadState.Canceled"
        }

        object NoInternetConnectionFailure : UploadState() {
            override fun toString() = "UploadState.NoInternetConnectionFailure"
        }

        data class Success(val location: String) : UploadState() {
            override fun toString() = "UploadState.Success($location)"
        }
    }

    /**
     * Transcription side. Requested.noContent marks a retry after NoContent, and the toString
     * override leaves that flag out.
     */
    sealed class TranscribeState {
        object Default : TranscribeState() {
            override fun toString() = "TranscribeState.Default"
        }

        object InProgress : TranscribeState() {
            override fun toString() = "TranscribeState.InProgress"
        }

        object Failure : TranscribeState() {
            override fun toString() = "TranscribeState.Failure"
        }

        object NoInternetConnection : TranscribeState() {
            override fun toString() = "TranscribeState.NoInternetConnection"
        }

        object NotFound : TranscribeState() {
            override fun toString() = "TranscribeState.NotFound"
        }

        data class Requested(val noContent: Boolean = false) : TranscribeState() {
            override fun toString() = "TranscribeState.Requested"
        }

        data class Success(val resultList: List<CaptionResultsParser.Result>) : TranscribeState() {
            override fun toString() = "TranscribeState.Success"
        }
    }

    /**
     * Every log in this class, including the warnings, uses the same tag.
     */
    private fun logD(message: String) {
        Log.d("CaptionsProcessor", message)
    }
}
