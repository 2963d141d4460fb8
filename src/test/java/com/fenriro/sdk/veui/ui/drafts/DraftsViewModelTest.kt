/*
 * Builds DraftsViewModel on a DraftManagerImpl rooted in a temp directory. Its camera and editor
 * session helpers are lazies that throw if read, so listing, opening and deleting drafts must not
 * touch a session. draftsData is observed with no lifecycle owner and polled with idleUntil.
 * draftActionData carries the actions the screen reacts to, read through contentIfNotHandled.
 */
package com.fenriro.sdk.veui.ui.drafts

import fakes.idleUntil
import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.ve.flow.session.DraftManagerImpl
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.GifMaker
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Jobs D1-D3 at the drafts screen's model: the list shows the other drafts newest first, a tap
 * opens a draft, and the options delete one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DraftsViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val draftManager = DraftManagerImpl(
        rootStorageDir = Files.createTempDirectory("drafts").toFile(),
        uriHelper = UriHelper(),
        cameraSessionHelper = lazy { error("no camera session in the drafts list") },
        editorSessionHelper = lazy { error("no editor session in the drafts list") },
        gifMaker = GifMaker(FFmpeg(context)),
        context = context
    )
    private val viewModel = DraftsViewModel(DraftOptionsDialogProvider() as PopUpDialogProvider, draftManager)

    private fun newDraft(): Draft {
        // Drafts are told apart by their creation time in milliseconds.
        Thread.sleep(2)
        // mkdirs gives each draft a directory on disk, which the delete test later checks is gone.
        return draftManager.addNewDraft().also { it.dir.mkdirs() }
    }

    @Test
    fun draftsOtherThanTheCurrentAreListedNewestFirst() {
        val older = newDraft()
        val newer = newDraft()
        var shown: List<Draft>? = null
        // observeForever needs no lifecycle owner; idleUntil then polls for up to 5000 ms until
        // both drafts have arrived.
        viewModel.draftsData.observeForever { shown = it }

        idleUntil(5000) { shown?.size == 2 }

        // newer was made second, so newest-first puts it ahead of older.
        assertEquals(listOf(newer, older), shown)
    }

    @Test
    fun tappingADraftAsksToOpenIt() {
        val draft = newDraft()

        viewModel.setCurrentDraft(draft)

        val action = viewModel.draftActionData.value?.contentIfNotHandled
        assertEquals(DraftsViewModel.DraftAction.CurrentChanged(draft), action)
    }

    @Test
    fun deleteAsksForConfirmationThenRemovesTheDraftAndItsFiles() {
        val draft = newDraft()

        // Asking to remove only posts a RemoveIntent for the screen to confirm; removeDraft does
        // the removal.
        viewModel.sendDraftRemoveIntentEvent(draft)
        assertEquals(
            DraftsViewModel.DraftAction.RemoveIntent(draft),
            viewModel.draftActionData.value?.contentIfNotHandled
        )
        viewModel.removeDraft(draft)

        // Polls for up to 5000 ms until the list entry, matched by sameAs, and the draft's
        // directory are both gone.
        idleUntil(5000) { draftManager.allDrafts.value.none { it.sameAs(draft) } && !draft.dir.exists() }
        assertFalse(draftManager.allDrafts.value.any { it.sameAs(draft) })
        assertFalse(draft.dir.exists())
    }
}
