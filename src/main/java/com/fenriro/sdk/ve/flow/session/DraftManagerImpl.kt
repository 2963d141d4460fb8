/*
 * Keeps the list of editing drafts and which one is current, where each draft owns a folder named
 * by its creation time under "sessions", and persists both as JSON in sessions.json. The
 * constructor restores that state, or creates and saves a first draft when nothing is stored.
 * Every mutating method replaces the two state flows and then calls serialize(), which rewrites
 * the whole file. Reading another draft's session works by briefly swapping the current draft,
 * because the camera and editor helpers resolve files through it. Cover GIFs are rendered on an IO
 * coroutine scope, and a single storage provider is cached per folder.
 */
package com.fenriro.sdk.ve.flow.session

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.data.VideoStorageProvider
import com.fenriro.sdk.core.ext.getFilePath
import com.fenriro.sdk.core.ext.isSameDay
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.ext.tryToWriteBytes
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.processing.FFmpegException
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.veui.data.EditorSessionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Date

internal class DraftManagerImpl(
    rootStorageDir: File,
    private val uriHelper: UriHelper,
    private val cameraSessionHelper: Lazy<CameraSessionHelper>,
    private val editorSessionHelper: Lazy<EditorSessionHelper>,
    private val gifMaker: GifMaker,
    private val context: Context,
) : DraftManager {
    private val sessionsDir: File = File(rootStorageDir, SESSIONS_DIR).apply {
        mkdirs()
    }
    private val sessionsParamsFile: File = File(sessionsDir, SESSIONS_FILE).apply {
        if (!exists()) {
            createNewFile()
        }
    }
    private val scope: CoroutineScope = CoroutineScope(CoroutineDispatcherProvider.IO)
    private val _allDrafts: MutableStateFlow<List<Draft>> = MutableStateFlow(emptyList())
    private val _current: MutableStateFlow<Draft>
    /**
     * Holds only one folder/provider pair, so asking for a different folder replaces it.
     */
    private var cachedStorageProvider: Pair<File, MediaSessionStorageProvider>? = null

    override val allDrafts: StateFlow<List<Draft>>
        get() = _allDrafts.asStateFlow()
    override val current: StateFlow<Draft>
        get() = _current.asStateFlow()

    init {
        val storedDrafts = deserialize()
        val isFirstLaunch = storedDrafts.available.isEmpty()
        // _current is still unassigned here, but createNewDraft reads current only inside a filter
        // over _allDrafts, which is empty, so that lambda never runs.
        val (allDrafts, current) = if (isFirstLaunch) {
            createNewDraft().let { listOf(it) to it }
        } else {
            // The stored index is used directly as a list position, so it must fall inside the
            // stored list or this throws.
            storedDrafts.available to storedDrafts.available[storedDrafts.currentIndex]
        }
        _allDrafts.value = allDrafts
        _current = MutableStateFlow(current)
        if (isFirstLaunch) {
            // A first draft is written out at once so the next launch restores it instead of
            // creating another.
            serialize()
        }
    }

    override fun addNewDraft(): Draft {
        return createNewDraft().apply {
            _allDrafts.value += this
        }
    }

    override fun copy(draft: Draft, overwriteCover: Boolean): Draft {
        // The copy gets the source as parent and its own timestamp folder, into which the source
        // folder's files are copied.
        val draftCopied = createNewDraft(draft)

        draft.dir.copyRecursively(draftCopied.dir)
        _allDrafts.value += draftCopied
        serialize()

        val currentDraft = _current.value
        // Switching to the copy and back lets the editor helper resolve the copy's params file.
        // These calls also run setCurrentDraft's summary step, updating or deleting the outgoing
        // draft and saving.
        setCurrentDraft(draftCopied)
        val sessionParamsFile = editorSessionHelper.value.sessionParamsFile
        setCurrentDraft(currentDraft)
        val sessionContent = sessionParamsFile.readText()
        // The copied params file still refers to the source folder, and paths inside it are
        // escaped the way org.json writes strings, so the old path is escaped identically before
        // plain text replacement.
        val updatedContent = sessionContent.replace(
            oldValue = draft.dir.absolutePath.asJsonString(),
            newValue = draftCopied.dir.absolutePath.asJsonString()
        )
        sessionParamsFile.writeText(updatedContent)

        // The stored instance is returned because switching back through setCurrentDraft may have
        // replaced the copy with one carrying a new preview and duration.
        return _allDrafts.value.first { it.sameAs(draftCopied) }
    }

    override fun delete(draft: Draft) {
        val currentDraft = current.value
        val updated = _allDrafts.value.toMutableList().apply {
            removeAll { it.sameAs(draft) }
            // The list is never left empty, and same-day numbers are recomputed after removal.
            if (isEmpty()) {
                add(createNewDraft())
            }
            replaceWith(updateDraftsIndexes(this))
        }
        // The current draft stays selected if it survived; otherwise the last draft in the
        // renumbered list becomes current.
        _current.value = updated.find { it.sameAs(currentDraft) } ?: updated.last()
        _allDrafts.value = updated
        serialize()
        // The folder is removed only after the new state has been saved.
        draft.dir.deleteRecursively()
    }

    override fun getStorageProvider(rootDir: File?): MediaSessionStorageProvider {
        val cached = cachedStorageProvider
        // A null rootDir means the current draft's folder, and cache hits are matched by absolute
        // path.
        val dir = rootDir ?: current.value.dir
        if (cached != null && cached.first.absolutePath == dir.absolutePath) {
            return cached.second
        }
        val provider = VideoStorageProvider(uriHelper, dir)
        cachedStorageProvider = dir to provider
        return provider
    }

    override fun resetPreviousDraft() {
        val previousDraft = current.value
        val newDraft = createNewDraft()
        val updatedDrafts = _allDrafts.value.toMutableList().apply {
            // The new draft's number is first computed while the old draft is still current, then
            // recomputed here together with all the others.
            removeAll { it.sameAs(previousDraft) }
            add(newDraft)
            replaceWith(updateDraftsIndexes(this))
        }
        _current.value = newDraft
        _allDrafts.value = updatedDrafts
        serialize()
        previousDraft.dir.deleteRecursively()
    }

    override fun setCurrentDraft(draft: Draft, overwriteCover: Boolean, deleteIfEmpty: Boolean) {
        // Requests for the already current draft, or for a draft not in the list, are ignored.
        if (_current.value.sameAs(draft) || !_allDrafts.value.any { it.sameAs(draft) }) {
            return
        }
        val currentDraft = _current.value

        val session = getDraftSession(currentDraft)
        // When deleteIfEmpty is set and the outgoing draft has no recorded video, it is deleted.
        // Otherwise it is saved with a cover and duration taken from its last session.
        if (deleteIfEmpty && isDraftEmpty(session)) {
            delete(currentDraft)
        } else {
            update(
                currentDraft.copy(
                    preview = getDraftCover(session, overwriteCover),
                    durationMs = getDraftDuration(session)
                )
            )
        }

        // The target is looked up again because delete and update replace instances and renumber
        // them. If it is gone, only the saves already made remain.
        val selectedDraft = _allDrafts.value.firstOrNull { it.sameAs(draft) }
        (selectedDraft ?: return).let {
            _current.value = it
            serialize()
        }
    }

    override fun update(draft: Draft) {
        val updatedDrafts = _allDrafts.value.map {
            if (it.sameAs(draft)) {
                draft
            } else {
                it
            }
        }
        val currentDraft = _current.value
        // Current is pointed at the replacement instance so it does not keep a stale copy.
        _current.value = updatedDrafts.find { it.sameAs(currentDraft) } ?: updatedDrafts.last()
        _allDrafts.value = updatedDrafts
        serialize()
    }

    private fun String.asJsonString(): String {
        // JSONObject.quote adds surrounding quotes and escapes the body. Only the escaped body is
        // kept, as it appears inside a JSON string.
        return JSONObject.quote(this).removeSurrounding("\"")
    }

    private fun createNewDraft(parent: Draft? = null): Draft {
        val creationTimestamp = System.currentTimeMillis()
        val notCurrentDrafts = getDraftsNotCurrent(_allDrafts.value)
        // The number counts same-day drafts other than the current one, and the folder name comes
        // from the same millisecond timestamp.
        val index = provideDraftIndex(notCurrentDrafts, creationTimestamp)
        return Draft(
            sameDayIndex = index,
            creationTimestampMs = creationTimestamp,
            preview = Draft.Preview.EMPTY,
            dir = File(sessionsDir, "$creationTimestamp"),
            durationMs = 0L,
            parent = parent
        )
    }

    private fun deserialize(): SerializableDrafts {
        val json = try {
            JSONObject(sessionsParamsFile.readText())
        } catch (e: JSONException) {
            Log.w(TAG, e)
            JSONObject()
        }
        return SerializableDrafts.fromJson(json)
    }

    private fun getDraftCover(draftSession: java.util.Stack<Session>, overwrite: Boolean): Draft.Preview {
        // Only the first video record of the last session is used. Uri.EMPTY stands in when there
        // is none.
        val video = getVideoDetails(draftSession).firstOrNull()
        val previewSource = video?.sourceUri ?: Uri.EMPTY
        val destFile = getPreviewFile()

        val coverPath = previewSource.getFilePath(context)
        // isPreviewMade only records that a file path was found and the GIF job started. The GIF
        // file's URI is returned before that job finishes.
        val isPreviewMade = coverPath?.let {
            scope.launch {
                makeInteractiveCover(it, destFile, overwrite)
            }
        } != null

        val previewUri = if (isPreviewMade) {
            Uri.fromFile(destFile)
        } else {
            previewSource
        }

        return Draft.Preview(previewUri, video?.rotation ?: Rotation.ROTATION_0)
    }

    private fun getDraftDuration(draftSession: java.util.Stack<Session>): Long {
        val videoDetails = getVideoDetails(draftSession)
        // all() is true for an empty list, so a draft with no records goes through
        // calculateDuration with an empty list.
        return if (videoDetails.all { it is VideoRecordRange }) {
            calculateDuration(videoDetails.filterIsInstance<VideoRecordRange>())
        } else {
            videoDetails.sumOf { it.durationMs }
        }
    }

    // Temporarily makes the given draft current so the camera helper reads its session
    private fun getDraftSession(draft: Draft): java.util.Stack<Session> {
        // Collectors of current may briefly see the swapped draft.
        val beforeDraft = _current.value
        _current.value = draft
        val lastSession = cameraSessionHelper.value.lastSession
        _current.value = beforeDraft
        return lastSession
    }

    private fun getDraftsNotCurrent(drafts: List<Draft>): List<Draft> {
        return drafts.filter { !it.sameAs(current.value) }
    }

    private fun getPreviewFile(): File {
        // Every cover uses the same file name inside the editor's movies storage.
        return File(editorSessionHelper.value.moviesStorage, PREVIEW_FILE)
    }

    private fun getVideoDetails(draftSession: java.util.Stack<Session>): List<VideoDetails> {
        return if (draftSession.isNotEmpty()) {
            draftSession.peek().videoRecords
        } else {
            emptyList()
        }
    }

    /**
     * A draft counts as empty when it has no session, or when its latest session has no video
     * records.
     */
    private fun isDraftEmpty(draftSession: java.util.Stack<Session>): Boolean {
        return if (draftSession.empty()) {
            true
        } else {
            val session = draftSession.peek()
            session.videoRecords.isEmpty()
        }
    }

    private fun makeInteractiveCover(sourcePath: String, destFile: File, overwrite: Boolean): Boolean {
        val params = GifMaker.Params(
            destFile = destFile,
            width = 360,
        )
        return try {
            // Only FFmpegException is turned into false; any other exception propagates into the
            // launching coroutine.
            gifMaker.make(sourcePath, params, overwrite)
        } catch (e: FFmpegException) {
            false
        }
    }

    private fun provideDraftIndex(drafts: List<Draft>, creationTimestampMs: Long): Int {
        val creationDate = Date(creationTimestampMs)
        // Same-day drafts are counted, then one is added. For example, two other drafts from today
        // plus one from yesterday gives 2 + 1 = 3.
        return drafts.fold(0) { counter, draft ->
            if (Date(draft.creationTimestampMs).isSameDay(creationDate)) {
                counter + 1
            } else {
                counter
            }
        } + 1
    }

    private fun serialize() {
        try {
            val current = _current.value
            val drafts = _allDrafts.value
            // This is -1 when current is not in the list.
            val currentDraftIndex = drafts.indexOfFirst { it.sameAs(current) }
            val json = SerializableDrafts.toJson(SerializableDrafts(currentDraftIndex, drafts)).toString()
            val newContent = json.toByteArray(Charsets.UTF_8)
            // The file is truncated first so a shorter JSON leaves no trailing bytes. IOExceptions
            // are only logged, so state in memory can get ahead of the file.
            RandomAccessFile(sessionsParamsFile, "rw").use { file ->
                file.setLength(0)
                file.tryToWriteBytes(newContent)
            }
        } catch (e: IOException) {
            Log.e(TAG,"Can not serialize session", e)
        }
    }

    private fun updateDraftsIndexes(drafts: List<Draft>): List<Draft> {
        // Drafts are ordered by creation time. For each position, the first entries of the input
        // list that have no parent are counted, so copies do not raise later numbers.
        return drafts.sortedBy { it.creationTimestampMs }.mapIndexed { index, draft ->
            val notCurrentDrafts = drafts.take(index).filter { it.parent == null }
            draft.copy(
                sameDayIndex = provideDraftIndex(
                    drafts = notCurrentDrafts,
                    creationTimestampMs = draft.creationTimestampMs
                )
            )
        }
    }

    internal companion object {

        const val TAG = "DraftManager"
        private const val SESSIONS_DIR = "sessions"
        private const val SESSIONS_FILE = "sessions.json"
        private const val PREVIEW_FILE = "draft_preview.gif"
    }
}
