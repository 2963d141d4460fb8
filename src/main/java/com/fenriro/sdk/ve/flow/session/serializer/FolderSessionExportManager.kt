/*
 * Exports a draft to a folder of files, and imports such a folder back into a new draft. Both
 * directions work the same way: the target draft is made current with notify = false, the
 * serializer or deserializer runs inside runCatching, and the previous draft is restored in a
 * finally block using the default notify argument. SessionSerializer and SessionDeserializer
 * receive a callback that turns a bare file name into a file in the chosen folder, so they only
 * ever deal in names. Errors come back as failed Results instead of thrown exceptions.
 */
package com.fenriro.sdk.ve.flow.session.serializer

import android.content.Context

import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.ui.JallaLioColorProvider

import kotlinx.coroutines.runBlocking

import org.json.JSONException

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class FolderSessionExportManager(
    private val context: Context,
    private val draftManager: DraftManager,
    private val cameraSessionHelper: CameraSessionHelper,
    private val editorSessionHelper: EditorSessionHelper,
    private val sessionProviders: List<SessionProvider<*>>,
    private val editorEffects: EditorEffects,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val arEffectsRepository: ArEffectsRepository,
    private val trackValidator: TrackDataValidator,
    private val videoValidator: MediaDataGalleryValidator,
    private val colorProvider: JallaLioColorProvider,
) : SessionExportManager {
    override fun export(draft: Draft, dest: File?): Result<File> {
        // When no destination is given, the folder is the cache dir plus the draft's creation
        // timestamp; for example, creationTimestampMs 42 gives <cacheDir>/42.
        val destDir = dest ?: File(context.cacheDir, draft.creationTimestampMs.toString())
        // An existing folder is wiped first, so files from an earlier export of the same draft
        // cannot mix with the new ones.
        if (destDir.exists()) {
            destDir.deleteRecursively()
        }
        destDir.mkdirs()
        // The current draft is captured before the swap so that the finally block can put it back.
        val currentDraft = draftManager.current.value

        // The exported draft is made current while serializing, then the previous one is restored
        draftManager.setCurrentDraft(draft, notify = false)
        return try {
            // runCatching turns any exception from serializing, such as an IOException or
            // JSONException, into a failed Result; on success the folder itself is the value.
            runCatching { writeSessionToDir(destDir) }.map { destDir }
        } finally {
            draftManager.setCurrentDraft(currentDraft)
        }
    }

    /**
     * runBlocking is needed because the deserializer is a suspend call while import is not; the
     * calling thread blocks until reading finishes.
     */
    override fun import(file: File): Result<Draft> = runBlocking {
        // The new draft is made current so the deserializer writes the restored data into it; on
        // success this draft is the returned value.
        val newDraft = draftManager.addNewDraft()
        val currentDraft = draftManager.current.value
        draftManager.setCurrentDraft(newDraft, notify = false)
        try {
            runCatching { readSessionFromDir(file) }.map { newDraft }
        } finally {
            draftManager.setCurrentDraft(currentDraft)
        }
    }

    @Throws(IOException::class, JSONException::class)
    private fun writeSessionToDir(dir: File) {
        SessionSerializer(
            context = context,
            cameraSessionHelper = cameraSessionHelper,
            editorSessionHelper = editorSessionHelper,
            sessionProviders = sessionProviders,
            editorEffects = editorEffects,
            mediaSizeResolver = mediaSizeResolver,
            mediaResolutionProvider = mediaResolutionProvider,
            aspectRatioProvider = aspectRatioProvider,
        ) { fileName, writeOperation ->
            val file = File(dir, fileName)
            // Each requested name becomes a file in dir. An existing file with that name is
            // overwritten, and the stream is closed as soon as the write callback returns.
            FileOutputStream(file).use { stream ->
                writeOperation(stream)
            }
        }.serialize()
    }

    @Throws(IOException::class, JSONException::class)
    private suspend fun readSessionFromDir(dir: File) {
        SessionDeserializer(
            context = context,
            editorSessionHelper = editorSessionHelper,
            storageProvider = draftManager.getStorageProvider(),
            editorEffects = editorEffects,
            mediaSizeResolver = mediaSizeResolver,
            mediaResolutionProvider = mediaResolutionProvider,
            aspectRatioProvider = aspectRatioProvider,
            colorProvider = colorProvider,
            arEffectsRepository = arEffectsRepository,
            trackValidator = trackValidator,
            videoValidator = videoValidator,
        ) { fileName, readOperation ->
            val file = File(dir, fileName)
            // If no file matches a requested name, FileInputStream throws FileNotFoundException,
            // which the runCatching in import turns into a failed Result.
            FileInputStream(file).use { stream ->
                readOperation(stream)
            }
        }.deserialize()
    }
}
