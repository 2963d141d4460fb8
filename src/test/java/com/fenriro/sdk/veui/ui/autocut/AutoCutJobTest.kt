package com.fenriro.sdk.veui.ui.autocut

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.stubs.loopbackServer
import com.fenriro.sdk.stubs.send
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import fakes.AppBehindTheLicence
import fakes.behindTheLicence
import fakes.controlShowing
import fakes.openPastTheLicenceCheck
import fakes.registerVideo
import fakes.testPatternVideo
import fakes.waitFor
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/**
 * E12 behind the licence's auto-cut flag, in the video creation flow with the app's Koin graph and
 * an auto-cut service configured by the host app (AutoCutConfig, its server on this machine): the
 * editor's auto-cut button opens the auto-cut screen, which loads the music data and hands the
 * clip to the theme engine. The engine belongs to the AR effect player, a stand-in that makes no
 * theme, so the screen offers to try again, and trying again goes the same way.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class AutoCutJobTest {

    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val koin = AppBehindTheLicence { behindTheLicence(supportsAutoCut = true) }

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The auto-cut service's music data: a zip of the beats the theme engine reads. */
    private val asked = mutableListOf<String>()
    private val server = loopbackServer().apply {
        createContext("/") { exchange ->
            asked += exchange.requestURI.path
            val zip = ByteArrayOutputStream().also { bytes ->
                ZipOutputStream(bytes).use {
                    it.putNextEntry(ZipEntry("beats.json"))
                    it.write("""{"beats": [0.5, 1.0]}""".toByteArray())
                }
            }.toByteArray()
            if (exchange.requestURI.path == "/data.zip") exchange.send(200, zip, "application/zip")
            else exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(path: String) = "http://${server.address.address.hostAddress}:${server.address.port}$path"


    @Test
    fun autoCutLoadsItsMusicDataUpToTheThemeEngine() {
        loadKoinModules(module { single { AutoCutConfig(url("/data.zip"), url("/tracks")) } })
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        val video = Uri.fromFile(testPatternVideo(File(folder.root, "clip.mp4"))).also { registerVideo(it) }
        listOf(0L, 1_000_000L).forEach { ShadowMediaMetadataRetriever.addFrame(app, video, it, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)) }
        val activity = openPastTheLicenceCheck(VideoCreationActivity.startFromEditor(app, arrayOf(video))).get()
        val editor = activity.supportFragmentManager.fragments.filterIsInstance<EditorFragment>().single()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val autoCutButton = editor.binding.editorOverlayView.binding.editorActionsView.binding.editorAutoCutBtn
        assertTrue(autoCutButton.isShown)
        autoCutButton.performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag(AutoCutFragment.TAG)?.view != null }
        val screen = activity.supportFragmentManager.findFragmentByTag(AutoCutFragment.TAG)!!.requireView()
        waitFor { screen.findViewById<View>(R.id.autoCutErrorGroup)!!.visibility == View.VISIBLE }
        assertEquals(listOf("/data.zip"), asked)
        assertTrue(File(app.filesDir, "autocut/beats.json").isFile)
        controlShowing(screen, "Back")

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.findViewById<View>(R.id.autocutErrorButton)!!.performClick()
        waitFor { asked.size == 2 && screen.findViewById<View>(R.id.autoCutErrorGroup)!!.visibility == View.VISIBLE }
    }
}
