/*
 * Checks the two FileUtils writers used for export results. saveFile copies the content behind a
 * Uri over a target file, and writeStringToFile replaces a file's text. Both return the target's
 * file Uri, and both must overwrite what was there before.
 */
package com.fenriro.sdk.export.utils

import android.app.Application
import android.net.Uri
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The files that come with an export result: the preview copy and the meta file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileUtilsTest {

    /**
     * Each test instance gets a fresh temporary folder, so files from one test do not meet
     * another's.
     */
    private val dir: File = Files.createTempDirectory("export").toFile()

    @Test
    fun previewIsCopiedOverThePreviousOne() {
        val cover = File(dir, "cover.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The target already holds one byte, so the check below proves it was overwritten, not
        // appended to.
        val target = File(dir, "exported_preview.png").apply { writeBytes(byteArrayOf(9)) }

        val uri = FileUtils.saveFile(Uri.fromFile(cover), target)

        assertEquals(Uri.fromFile(target), uri)
        assertEquals(listOf<Byte>(1, 2, 3), target.readBytes().toList())
    }

    @Test
    fun metaTextReplacesTheFileContent() {
        // The old text is longer than the new text, so a write that did not truncate would leave
        // its tail behind.
        val meta = File(dir, "exported_meta.txt").apply { writeText("old and longer text") }

        val uri = FileUtils.writeStringToFile(meta, "{\"video_count\":1}")

        assertEquals(Uri.fromFile(meta), uri)
        // The file holds exactly the new text.
        assertEquals("{\"video_count\":1}", meta.readText())
    }
}
