package com.fenriro.sdk.audiobrowser.ui

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryProvider
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
import com.fenriro.sdk.audiobrowser.ui.soundstripe.SoundstripeBottomSheet
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import fakes.AppBehindTheLicence
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job E11 as the code makes it: the editor's recommended-sound search asks the provider Koin binds
 * as "recommendedSoundsMusicTrackProvider" (as EditorViewModelDefinition does), which opens no
 * library. Tried behind the licence, the music library (AU2, opened on the host by
 * MusicLibraryProvider) and Soundstripe (AU3) open with their views bound and show their gate:
 * the error screen instead of the catalogue.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class RecommendedSoundTest {

    class Host : Fragment(), OnMusicTrackHandler {
        override fun handleMusicTrack(data: TrackData?) = Unit
    }

    @get:Rule
    val koin = AppBehindTheLicence()

    @Test
    fun recommendedSoundOpensNoLibraryAndTheLibrariesShowTheirGate() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = Host().also { activity.supportFragmentManager.beginTransaction().add(it, "host").commitNow() }
        val request = ProvideTrackContract.createBundle(TrackType.ALL, null, 3_000L, 10_000L)

        val recommended = GlobalContext.get()
            .get<ContentFeatureProvider<TrackData, Fragment>>(named("recommendedSoundsMusicTrackProvider"))
        assertNull(recommended.requestContent(activity, request))

        val library = MusicLibraryProvider()
        val ui = library.requestContent(activity, request) as ContentFeatureProvider.Result.RequestUi
        library.handleResult(WeakReference(host), ui.intent) {}
        SoundstripeBottomSheet.newInstance(MusicLibraryArgs(minTrackDurationMs = 3_000L, videoDurationMs = 10_000L))
            .show(host.childFragmentManager, SoundstripeBottomSheet.TAG)
        shadowOf(Looper.getMainLooper()).idle()

        for (tag in listOf(MusicLibraryBottomSheet.TAG, SoundstripeBottomSheet.TAG)) {
            val sheet = host.childFragmentManager.findFragmentByTag(tag) as DialogFragment
            assertTrue(tag, sheet.requireDialog().isShowing)
            val gate = sheet.childFragmentManager.fragments.single()
            assertTrue(tag, gate is ErrorMusicLibraryFragment)
            assertEquals(activity.getString(R.string.music_library_header_music), gate.tag)
            assertEquals(R.id.fragment_container, (gate.requireView().parent as View).id)
        }
    }
}
