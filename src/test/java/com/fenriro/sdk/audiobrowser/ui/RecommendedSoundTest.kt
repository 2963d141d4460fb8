/*
 * Checks three ways of opening music with the app's Koin graph, which the AppBehindTheLicence rule
 * sets up. The first test asks the provider bound as recommendedSoundsMusicTrackProvider for
 * content and expects null, then opens the music library through MusicLibraryProvider and
 * Soundstripe directly, and expects each sheet to hold only an ErrorMusicLibraryFragment. The
 * second re-enters the licence with both libraries enabled, points the Soundstripe URL and the
 * connection probe at the server SoundstripeStandIn starts, and gives Robolectric a network with
 * internet. It then closes the library from its no-connection screen and takes a Soundstripe song
 * through play, download and track cut to the host, restoring the properties and stopping the
 * server in finally.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.app.Application
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryProvider
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeApiService
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutBottomSheet
import com.fenriro.sdk.audiobrowser.ui.soundstripe.SoundstripeBottomSheet
import com.fenriro.sdk.audiobrowser.ui.soundstripe.SoundstripeViewModel
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.stubs.soundstripe.SoundstripeStandIn
import com.fenriro.sdk.ve.data.InternetConnectionManager
import fakes.MusicTrackHost
import fakes.AppBehindTheLicence
import fakes.PHONE
import fakes.assertControlsUsable
import fakes.behindTheLicence
import fakes.controlShowing
import fakes.idleUntil
import fakes.leaveTheLicence
import java.io.File
import java.time.Duration
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource

/**
 * Job E11 as the code makes it: the editor's recommended-sound search asks the provider Koin binds
 * as "recommendedSoundsMusicTrackProvider" (as EditorViewModelDefinition does), which opens no
 * library. Tried behind the licence, the music library (AU2, opened on the host by
 * MusicLibraryProvider) and Soundstripe (AU3) open with their views bound and show their gate:
 * the error screen instead of the catalogue. Behind their own flags they open on a phone's screen
 * with usable controls, down to Soundstripe's track cut.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class RecommendedSoundTest {

    /**
     * Starts the app's Koin graph behind the licence for each test.
     */
    @get:Rule
    val koin = AppBehindTheLicence()

    @Test
    @Config(qualifiers = PHONE)
    fun recommendedSoundOpensNoLibraryAndTheLibrariesShowTheirGate() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = MusicTrackHost().also { activity.supportFragmentManager.beginTransaction().add(it, "host").commitNow() }
        // A request for any track type; 3_000 and 10_000 are the same minimum track length and
        // video length given to the Soundstripe sheet below.
        val request = ProvideTrackContract.createBundle(TrackType.ALL, null, 3_000L, 10_000L)

        val recommended = GlobalContext.get()
            .get<ContentFeatureProvider<TrackData, Fragment>>(named("recommendedSoundsMusicTrackProvider"))
        // The test expects this provider to return no request at all for the bundle.
        assertNull(recommended.requestContent(activity, request))

        val library = MusicLibraryProvider()
        // MusicLibraryProvider answers with RequestUi, whose intent is passed to handleResult
        // together with a weak reference to the host; the result callback is left empty.
        val ui = library.requestContent(activity, request) as ContentFeatureProvider.Result.RequestUi
        library.handleResult(WeakReference(host), ui.intent) {}
        SoundstripeBottomSheet.newInstance(MusicLibraryArgs(minTrackDurationMs = 3_000L, videoDurationMs = 10_000L))
            .show(host.childFragmentManager, SoundstripeBottomSheet.TAG)
        // One idle runs the pending transactions of both sheets.
        shadowOf(Looper.getMainLooper()).idle()

        // Both sheets are checked alike: a showing dialog holding exactly one child fragment, the
        // error screen, tagged with the music header string and placed inside fragment_container.
        for (tag in listOf(MusicLibraryBottomSheet.TAG, SoundstripeBottomSheet.TAG)) {
            val sheet = host.childFragmentManager.findFragmentByTag(tag) as DialogFragment
            assertTrue(tag, sheet.requireDialog().isShowing)
            val gate = sheet.childFragmentManager.fragments.single()
            assertTrue(tag, gate is ErrorMusicLibraryFragment)
            assertEquals(activity.getString(R.string.music_library_header_music), gate.tag)
            assertEquals(R.id.fragment_container, (gate.requireView().parent as View).id)
            assertControlsUsable(sheet.requireView())
        }
    }

    /**
     * AU2 and AU3 behind their own flags, on a phone: the music library, with no catalogue server
     * here, shows its usable no-connection screen and closes from its close button. Soundstripe lists
     * the proxy's songs (SoundstripeStandIn) in a usable sheet; a song played and accepted is
     * downloaded and opens the usable track cut, whose apply hands the song to the host.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun behindTheirFlagsTheLibrariesAreUsableAndTheAcceptedSongIsCut() {
        // Replaces the rule's licence with one that enables both libraries.
        leaveTheLicence()
        behindTheLicence(supportsMusicLibrary = true, supportsSoundstripe = true)
        val proxy = SoundstripeStandIn.start()
        // setProperty returns the previous value, kept so finally can restore it, or clear the
        // property when there was none.
        val proxyUrl = System.setProperty(SoundstripeApiService.SOUNDSTRIPE_URL_PROPERTY, proxy.baseUrl)
        // The probe URL is a path on the same server as the Soundstripe URL.
        val probeUrl = System.setProperty(InternetConnectionManager.PROBE_URL_PROPERTY, proxy.baseUrl + "files/1.mp3")
        val app = ApplicationProvider.getApplicationContext<Application>()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // A Robolectric network with the internet capability; its callbacks are fired by hand
        // further down, once the Soundstripe view model exists.
        val network = ShadowNetwork.newInstance(7)
        shadowOf(connectivity).setNetworkCapabilities(
            network,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        )
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val host = MusicTrackHost().also { activity.supportFragmentManager.beginTransaction().add(it, "host").commitNow() }
            val args = MusicLibraryArgs(minTrackDurationMs = 1_000L, videoDurationMs = 10_000L)
            // Taps closer than the click interval after start-up are dropped, as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

            MusicLibraryBottomSheet.newInstance(args).show(host.childFragmentManager, MusicLibraryBottomSheet.TAG)
            host.childFragmentManager.executePendingTransactions()
            val library = host.childFragmentManager.findFragmentByTag(MusicLibraryBottomSheet.TAG) as DialogFragment
            // The music library has no catalogue server to reach here, so the test waits for its
            // try-again button to be shown.
            idleUntil { library.view?.findViewById<View>(R.id.try_again)?.isShown == true }
            assertControlsUsable(library.requireView())
            // Close must remove the sheet; isAdded turns false once the dialog fragment is gone.
            controlShowing(library.requireView(), "Close").performClick()
            idleUntil { !library.isAdded }
            assertFalse(library.isAdded)

            SoundstripeBottomSheet.newInstance(args).show(host.childFragmentManager, SoundstripeBottomSheet.TAG)
            host.childFragmentManager.executePendingTransactions()
            val soundstripe = host.childFragmentManager.findFragmentByTag(SoundstripeBottomSheet.TAG) as DialogFragment
            val songs = { soundstripe.requireView().findViewById<RecyclerView>(R.id.featuredRecycler)!! }
            // Four rows are expected, and the first song is read from adapter position 1 below, so
            // row 0 is not a song row.
            idleUntil { soundstripe.view != null && songs().childCount == 4 }
            assertControlsUsable(soundstripe.requireView())
            controlShowing(soundstripe.requireView(), "Close")

            // Reads the activity-scoped SoundstripeViewModel, fires onAvailable on every
            // registered network callback and waits until it reports a connection.
            val viewModel = ViewModelProvider(activity)[SoundstripeViewModel::class.java]
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
            idleUntil { viewModel.hasConnection }
            val firstSong = { songs().findViewHolderForAdapterPosition(1)!!.itemView }
            // Tapping the first song's row plays it.
            firstSong().findViewById<View>(R.id.trackTapArea)!!.performClick()
            val download = File(GlobalContext.get().get<DraftManager>().getStorageProvider().audioDir, "1.mp3")
            // The accepted song is downloaded as 1.mp3 in the draft's audio directory; 2_000_000
            // µs makes it a 2-second song, above the 1_000 ms minimum.
            ShadowMediaExtractor.addTrack(
                DataSource.toDataSource(download.path),
                MediaFormat.createAudioFormat("audio/mpeg", 44_100, 1).apply { setLong(MediaFormat.KEY_DURATION, 2_000_000L) },
                ByteArray(0)
            )
            // The progress view being shown marks the row as playing, and only then is its Use
            // control clicked.
            idleUntil { firstSong().findViewById<View>(R.id.trackProgress)!!.isShown }
            controlShowing(firstSong(), "Use").performClick()
            // Use leads to TrackCutBottomSheet as a child of the Soundstripe sheet, which the test
            // waits for.
            idleUntil { soundstripe.childFragmentManager.findFragmentByTag(TrackCutBottomSheet.TAG) != null }
            val cut = soundstripe.childFragmentManager.findFragmentByTag(TrackCutBottomSheet.TAG) as DialogFragment
            // Waits until the cut view is laid out, so its controls have sizes when they are
            // checked.
            idleUntil { cut.view?.isLaidOut == true }
            assertControlsUsable(cut.requireView())

            controlShowing(cut.requireView(), "Cancel")
            // Done hands the song to the host, titled after the server's first song.
            controlShowing(cut.requireView(), "Done").performClick()
            idleUntil { host.track != null }
            assertEquals("Morning Light", host.track?.title)
        } finally {
            // Puts each property back to its earlier value, or clears it when it had none, so
            // later tests keep their own URLs.
            for ((key, value) in listOf(SoundstripeApiService.SOUNDSTRIPE_URL_PROPERTY to proxyUrl, InternetConnectionManager.PROBE_URL_PROPERTY to probeUrl)) {
                if (value == null) System.clearProperty(key) else System.setProperty(key, value)
            }
            proxy.close()
        }
    }
}
