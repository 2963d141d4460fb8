package com.fenriro.sdk.ve.flow

import fakes.hostFFmpeg
import android.Manifest
import android.app.Application
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import app.di.KoinModules
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.flow.session.RestoreSessionArgs
import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import fakes.PHONE
import fakes.assertControlsUsable
import fakes.behindTheLicence
import fakes.controlShowing
import fakes.openPastTheLicenceCheck
import fakes.waitFor
import fakes.leaveTheLicence
import fakes.idleUntil
import java.io.File
import java.time.Duration
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Drafts jobs through the program's Koin modules, behind the licence check (VideoCreationActivity
 * goes no further without a valid licence): D1 and D3 the drafts screen and its delete, D2 open a
 * draft, D4 save the current work as a draft, D5 the drafts helper and the session export (zip and
 * folder). The work is one clip made by the app's ffmpeg (Debian's, linked in its place), kept as
 * the editor session of the current draft.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class DraftsFlowTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var koin: Koin
    private lateinit var draftManager: DraftManager
    private lateinit var sessionHelper: EditorSessionHelper

    @Before
    fun setUp() {
        hostFFmpeg(app, folder.newFolder("lib"))
        // Other tests leave their own dispatchers here; the drafts' files are written on IO.
        CoroutineDispatcherProvider.set(object : CoroutineDispatcherProvider.DispatcherProvider {
            override val main = Dispatchers.Main
            override val default = Dispatchers.Default
            override val io = Dispatchers.IO
            override val unconfined = Dispatchers.Unconfined
        })
        behindTheLicence()
        KoinModules().installModules(app)
        koin = GlobalContext.get()
        draftManager = koin.get()
        sessionHelper = koin.get()
    }

    @After
    fun tearDown() {
        stopKoin()
        leaveTheLicence()
    }

    /** A one-second clip in the current draft's movies, kept as its editor session. */
    private fun editedClip(): VideoRecordRange {
        val file = File(sessionHelper.moviesStorage, "clip.mp4")
        val process = koin.get<FFmpeg>().execute(
            arrayOf("-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10", "-pix_fmt", "yuv420p", file.path)
        )
        assertEquals(0, process.waitFor())
        val clip = VideoRecordRange(
            durationMs = 1000, speed = 1f, sourceUri = Uri.fromFile(file),
            type = VideoSourceType.GALLERY, containsAudio = false
        )
        sessionHelper.saveEditorSession(listOf(clip))
        return clip
    }

    private fun sessionOf(draft: Draft) = File(draftManager.getStorageProvider(draft.dir).moviesDir, "session.txt")

    /**
     * D4: Next in the editor, with "save" chosen in the dialog, keeps the work as a draft of its
     * own: its directory holds the session naming its copy of the clip and the GIF preview, and
     * the work goes on in the current draft.
     */
    @Test
    fun nextWithSaveKeepsTheWorkAsADraft() {
        val clip = editedClip()
        val editor = koin.get<EditorViewModel>()
        var saved: Draft? = null

        editor.onNext(VideoRangeList(listOf(clip)), true) { _, draft -> saved = draft }
        val dialog = editor.nextActionData.value!!.contentIfNotHandled as EditorViewModel.EditorNextAction.ShowDialog
        dialog.positiveBlock()
        idleUntil { saved != null }

        val draft = draftManager.allDrafts.value.single { it.sameAs(saved!!) }
        assertFalse(draft.sameAs(draftManager.current.value))
        assertEquals(1000L, draft.durationMs)
        val savedClip = File(clip.sourceUri.path!!.replace(draftManager.current.value.dir.path, draft.dir.path))
        assertTrue(savedClip.exists())
        assertEquals(Uri.fromFile(savedClip), SessionJsonSerializer.deserializeEditorSession(sessionOf(draft))!!.sources.single().sourceUri)
        idleUntil { File(draft.preview.uri.path!!).length() > 0 }
        assertTrue(File(draft.preview.uri.path!!).startsWith(draft.dir))
        assertTrue(File(draft.preview.uri.path!!).readText(Charsets.ISO_8859_1).startsWith("GIF"))
    }

    /** The edited work kept as a draft while a new one is current, as leaving a draft does. */
    private fun savedDraft(): Draft {
        editedClip()
        val saved = draftManager.current.value
        draftManager.setCurrentDraft(draftManager.addNewDraft())
        return draftManager.allDrafts.value.single { it.sameAs(saved) }
    }

    /**
     * D2: the drafts entry, given a draft (startFromDrafts, as the drafts helper builds it), sets
     * it as the current draft once past the licence check: the draft is copied and its editor
     * restored on the copy, in drafts mode.
     */
    @Test
    fun openingADraftRestoresItsEditorOnACopy() {
        val saved = savedDraft()
        val viewModel = koin.get<VideoCreationViewModel>()
        val restored = mutableListOf<RestoreSessionArgs>()
        viewModel.sessionManager.lastSessionData.observeForever { event -> event.contentIfNotHandled?.let(restored::add) }
        val intent = VideoCreationActivity.startFromDrafts(app, saved)

        viewModel.setCurrentDraft(intent.getParcelableExtra("EXTRA_PREDEFINED_DRAFT")!!, isEditorNotInitialized = false)
        idleUntil { restored.isNotEmpty() }

        val copy = draftManager.current.value
        assertFalse(copy.sameAs(saved))
        assertEquals(EntryPoint.DRAFTS, restored.single().entryPoint)
        val editor = restored.single().session.single() as EditorFragment
        val args = editor.requireArguments().let { it.get(it.keySet().single()) as EditorArgs }
        val clip = File(args.videoRanges.data.single().sourceUri.path!!)
        assertEquals("clip.mp4", clip.name)
        assertTrue(clip.startsWith(copy.dir))
    }

    /**
     * D1 and D3 on a phone: the drafts entry lists the saved draft, its back control and the
     * draft's Options each with its word; Options offers Delete, which asks first and then
     * removes the draft.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun theDraftsScreenDeletesADraftThroughItsOptions() {
        val draft = savedDraft()
        // With drafts kept, the entry asks for the storage.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        val activity = openPastTheLicenceCheck(VideoCreationActivity.startFromDrafts(app)).get()
        waitFor { activity.supportFragmentManager.fragments.any { it is DraftsFragment } }
        val drafts = activity.supportFragmentManager.fragments.filterIsInstance<DraftsFragment>().single()
        val screen = drafts.requireView()
        // The draft has no preview yet: its tile shows the placeholder once the loader gives up.
        waitFor { screen.findViewById<ImageView>(R.id.draftItemThumbnailImage)?.drawable != null }
        assertControlsUsable(screen)
        controlShowing(screen, "Back")

        // Each press a moment after the last: a button takes one press per interval.
        val moment = Duration.ofSeconds(1)
        shadowOf(Looper.getMainLooper()).idleFor(moment)
        controlShowing(screen, "Options").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(moment)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.draftOptionsDeleteButton)!!.performClick()
        drafts.childFragmentManager.executePendingTransactions()
        val confirmation = drafts.childFragmentManager.fragments.single().requireView()
        shadowOf(Looper.getMainLooper()).idleFor(moment)
        confirmation.findViewById<View>(com.fenriro.sdk.core.ui.R.id.alertPositiveButton)!!.performClick()
        waitFor { draftManager.allDrafts.value.none { it.sameAs(draft) } }
        assertFalse(draft.dir.exists())
    }

    /**
     * D5: the drafts helper lists the drafts other than the current one, opens one through
     * startFromDrafts and deletes it; the session export writes a draft with its media as a zip
     * (the module's choice) or a folder, leaving the current draft current.
     */
    @Test
    fun draftsHelperAndSessionExportAsZipAndFolder() {
        val draft = savedDraft()
        val current = draftManager.current.value
        val helper = koin.get<DraftsHelper>()
        idleUntil { helper.allDrafts.value.isNotEmpty() }
        assertEquals(listOf(draft), helper.allDrafts.value)

        val zip = koin.get<SessionExportManager>().export(draft, null).getOrThrow()
        val zipped = ZipFile(zip).use { archive ->
            archive.entries().toList().associate { it.name to archive.getInputStream(it).readBytes() }
        }
        val record = JSONObject(String(zipped.getValue("exported_draft_meta.json")))
            .getJSONObject("editor").getJSONArray("records").getJSONObject(0)
        assertEquals(1000L, record.getLong("durationMs"))
        val clip = File(draftManager.getStorageProvider(draft.dir).moviesDir, "clip.mp4")
        assertTrue(zipped.getValue(record.getString("sourceUri")).contentEquals(clip.readBytes()))
        loadKoinModules(module { factory { SessionExportManagerType.FOLDER } })
        val dir = koin.get<SessionExportManager>().export(draft, folder.newFolder("export")).getOrThrow()
        assertEquals(zipped.size, dir.list()!!.size)
        assertTrue(File(dir, "exported_draft_meta.json").exists())
        assertTrue(draftManager.current.value.sameAs(current))

        assertEquals(draft, helper.openDraft(draft).getParcelableExtra<Draft>("EXTRA_PREDEFINED_DRAFT"))
        helper.delete(draft)
        idleUntil { helper.allDrafts.value.isEmpty() }
        assertEquals(emptyList<Draft>(), helper.allDrafts.value)
    }
}
