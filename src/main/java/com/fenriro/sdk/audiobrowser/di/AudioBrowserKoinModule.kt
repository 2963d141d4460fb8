/*
 * Wires the audio browser into Koin by registering API services, track loaders, response mappers
 * and view models for three music sources: Mubert-backed remote tracks with device tracks, a music
 * library, and Soundstripe. Bindings of the same type are told apart by string qualifiers, so each
 * get(named(...)) must match a declared name exactly. The audio player, draft manager, duration
 * formatter and extractor, network interceptor, connection manager, validator, track holder and
 * music data extractor are not declared here, so they must come from another loaded module.
 * Singles are created lazily, so a missing binding fails only when its first consumer is built.
 */
package com.fenriro.sdk.audiobrowser.di

import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfigProvider
import com.fenriro.sdk.audiobrowser.data.DeviceTrackLoader
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.data.MubertApiExceptionParser
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.domain.GetPlayMusicMapper
import com.fenriro.sdk.audiobrowser.domain.Mapper
import com.fenriro.sdk.audiobrowser.domain.MubertDownloader
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryDownloader
import com.fenriro.sdk.audiobrowser.domain.RequestTracksMapper
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.domain.TrackStatusResultMapper
import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.audiobrowser.mubert.MubertApiService
import com.fenriro.sdk.audiobrowser.mubert.MubertTrackLoader
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackResponse
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResponse
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.MusicLibraryApiService
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.MusicLibraryTrackLoader
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeApiService
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeDownloader
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeTrackLoader
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserViewModel
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.TrackCutViewModel
import com.fenriro.sdk.audiobrowser.ui.soundstripe.SoundstripeViewModel
import com.fenriro.sdk.core.collection.GenericTree
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Each instance builds a new Module object, so callers should load the module property of a single
 * instance.
 */
class AudioBrowserKoinModule {
    val module = module {
        viewModel {
            // Both loaders share the TrackLoader type and there is no unqualified TrackLoader
            // binding here, so only these qualifiers can select them.
            val remoteTrackLoader: TrackLoader = get(named("remoteTrackLoader"))
            val localTrackLoader: TrackLoader = get(named("localTrackLoader"))
            // The config is read once, when the view model is built, so later changes to the
            // provider affect only view models created afterwards.
            AudioBrowserViewModel(
                remoteTrackLoader = remoteTrackLoader,
                localTrackLoader = localTrackLoader,
                audioPlayer = get(),
                durationFormatter = get(named("audioDurationFormatter")),
                sdkDownloadManager = get(),
                trackDataValidator = get(),
                audioTrackHolder = get(),
                audioBrowserConfig = get<AudioBrowserConfigProvider>().config,
                connectionManager = get()
            )
        }

        // Only AudioBrowserViewModel receives this Mubert downloader through get(); the music
        // library and Soundstripe view models construct their own downloaders instead.
        single<SdkDownloadManager> {
            MubertDownloader(
                mubertApiService = get(),
                draftManager = get(),
                exceptionParser = get()
            )
        }

        // This one parser instance is shared by the downloader, the remote loader and all three
        // mappers.
        single<ApiExceptionParser>{
            MubertApiExceptionParser()
        }

        // The three mapper qualifiers must match the names on the mapper bindings below, or
        // resolution fails when the loader is first requested.
        single<TrackLoader>(named("remoteTrackLoader")) {
            MubertTrackLoader(
                context = androidContext(),
                mubertApiService = get(),
                mubertApiConfig = get(),
                getPlayMusicMapper = get(named("getPlayMusic")),
                requestTrackMapper = get(named("requestTrack")),
                trackStatusMapper = get(named("trackStatus")),
                apiExceptionParser = get()
            )
        }

        single<TrackLoader>(named("localTrackLoader")) {
            DeviceTrackLoader(
                context = androidContext(),
                draftManager = get(),
                audioDurationExtractor = get(named("audioDurationExtractor"))
            )
        }

        // The interceptor is resolved by its qualifier, as are those of the other two API
        // services.
        single {
            MubertApiService(networkAvailabilityInterceptor = get(named("networkAvailabilityInterceptor")))
        }

        // Context comes from get() here, which resolves the context that androidContext registers,
        // while the loaders call androidContext() directly.
        single<Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>>>(named("getPlayMusic")) {
            GetPlayMusicMapper(
                apiExceptionParser = get(),
                context = get()
            )
        }

        // Generic type arguments are erased at runtime, so Koin keys this binding and the next one
        // by Mapper plus qualifier; the names alone keep them apart.
        single<Mapper<RequestTrackResponse, List<GenerateTrackTask>>>(named("requestTrack")) {
            RequestTracksMapper(
                apiExceptionParser = get()
            )
        }

        single<Mapper<TrackStatusResponse, List<GenerateTrackTask>>>(named("trackStatus")) {
            TrackStatusResultMapper(
                apiExceptionParser = get()
            )
        }

        single {
            MubertApiConfig()
        }

        // The provider is a single object with a mutable config that defaults to REMOTE_LOCAL, so
        // every consumer sees the same current value.
        single<AudioBrowserConfigProvider> {
            object : AudioBrowserConfigProvider {
                override var config = AudioBrowserConfig.REMOTE_LOCAL
            }
        }

        single {
            MusicLibraryConfig()
        }

        // The arguments are positional: first the interceptor, then the shared MusicLibraryConfig.
        single {
            MusicLibraryApiService(get(named("networkAvailabilityInterceptor")), get<MusicLibraryConfig>())
        }

        single {
            MusicLibraryTrackLoader(
                musicLibraryApiService = get(),
                musicLibraryConfig = get(),
            )
        }

        // Each view model gets a new MusicLibraryDownloader rather than a shared one, and its
        // three arguments are resolved by their parameter types.
        viewModel {
            MusicLibraryViewModel(
                musicLibraryTrackLoader = get(),
                durationFormatter = get(named("audioDurationFormatter")),
                audioPlayer = get(),
                musicDataExtractor = get(),
                sdkDownloadManager = MusicLibraryDownloader(get(), get(), get()),
                musicLibraryConfig = get(),
                trackDataValidator = get(),
                connectionManager = get(),
            )
        }

        single {
            SoundstripeApiService(get(named("networkAvailabilityInterceptor")))
        }

        single {
            SoundstripeTrackLoader(
                soundstripeApiService = get(),
            )
        }

        // As with the music library, each SoundstripeViewModel builds its own
        // SoundstripeDownloader, which is not registered anywhere in this module.
        viewModel {
            SoundstripeViewModel(
                soundstripeTrackLoader = get(),
                durationFormatter = get(named("audioDurationFormatter")),
                audioPlayer = get(),
                musicDataExtractor = get(),
                sdkDownloadManager = SoundstripeDownloader(get(), get(), get()),
                trackDataValidator = get(),
                connectionManager = get(),
            )
        }

        // The track cut view model needs only the shared player and the duration formatter.
        viewModel {
            TrackCutViewModel(
                audioPlayer = get(),
                durationFormatter = get(named("audioDurationFormatter")),
            )
        }
    }

    companion object {
        private const val LOG_TAG = "AudioBrowserKoinModule"
    }
}
