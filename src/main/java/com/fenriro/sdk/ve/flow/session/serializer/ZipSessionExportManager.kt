/*
 * Exports a draft as a zip archive and imports such an archive into a new draft. SessionSerializer
 * and SessionDeserializer are given callbacks that map each named entry to a zip entry stream.
 * Export and import both make the target draft current without notification and run the serializer
 * or deserializer while it is current. They then restore the previously current draft in a finally
 * block. Errors thrown by the serializer or deserializer come back as a failed Result instead of
 * being thrown.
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
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Zip-based implementation of session import/export.
 */
class ZipSessionExportManager(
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
    private val colorProvider: JallaLioColorProvider
) : SessionExportManager {

    /**
     * Opens the archive and deserializes it. The read callback finds an entry by name and passes
     * its input stream to the read operation. A name with no matching entry makes getEntry return
     * null.
     */
    private suspend fun readSessionFromZip(zip: File) {
        ZipFile(zip).use { archive ->
            // Sub-object for session's JSON deserialization
            val deserializer = SessionDeserializer(
                context,
                editorSessionHelper,
                draftManager.getStorageProvider(),
                editorEffects,
                mediaSizeResolver,
                mediaResolutionProvider,
                aspectRatioProvider,
                colorProvider,
                arEffectsRepository,
                trackValidator,
                videoValidator,
                { name: String, readOperation ->
                    archive.getInputStream(archive.getEntry(name)).run(readOperation)
                }
            )

            // Must run inside use, because the read callback reads from the archive, and the
            // archive is closed when the block ends.
            deserializer.deserialize()
        }
    }

    /**
     * Serializes the current session into the given zip archive, one entry per written path.
     */
    private fun writeSessionToZip(file: File) {

        // use closes the ZipOutputStream, and with it the file stream, after serialization ends or
        // throws.
        ZipOutputStream(file.outputStream()).use { output ->
            val serializer = SessionSerializer(
                context,
                cameraSessionHelper,
                editorSessionHelper,
                sessionProviders,
                editorEffects,
                mediaSizeResolver,
                mediaResolutionProvider,
                aspectRatioProvider,
                { name: String, writeOperation ->
                    output.putNextEntry(ZipEntry(name))
                    // The write operation gets the ZipOutputStream itself, so all its bytes go
                    // into the entry just opened.
                    writeOperation.invoke(output)
                    // Closes the entry so its data is complete before the serializer starts the
                    // next named entry.
                    output.closeEntry()
                }
            )

            serializer.serialize()
        }
    }

    /**
     * Saving the session zip archive is a blocking operation.
     */
    override fun export(draft: Draft, dest: File?): Result<File> {

        // A new File for export operation
        val exportFile: File = dest ?: File(/* parent = */ context.cacheDir, /* child = */ "${draft.creationTimestampMs}.zip")

        // Check previous export file
        if (exportFile.exists()) {
            // Deleting and then recreating the file leaves an empty file. If no dest is given, a
            // draft with creationTimestampMs 12345 is written to cacheDir/12345.zip.
            exportFile.delete()
        }
        exportFile.createNewFile()

        // Read current draft to set it again after all operations
        val currentEditSession: Draft = draftManager.current.value
        // notify = false keeps this temporary switch silent. The restore in finally uses the
        // default notify.
        draftManager.setCurrentDraft(draft, notify = false)

        // finally restores the earlier draft on both success and failure, after runCatching has
        // built the Result.
        return try {
            runCatching {
                writeSessionToZip(exportFile)
                return@runCatching exportFile
            }
        } finally {
            draftManager.setCurrentDraft(currentEditSession)
        }
    }

    /**
     * runBlocking blocks the calling thread until the suspend reader finishes.
     */
    override fun import(file: File): Result<Draft> = runBlocking {
        val importDraft: Draft = draftManager.addNewDraft()

        val currentEditSession: Draft = draftManager.current.value
        draftManager.setCurrentDraft(importDraft, notify = false)

        try {
            runCatching {
                readSessionFromZip(file)
            }.map {
                importDraft
            }
        } finally {
            // re-set draft
            draftManager.setCurrentDraft(currentEditSession)
        }
    }
}
