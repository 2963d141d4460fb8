/*
 * Registers the Koin bindings for AR effects: managers, an asset effects provider, networking
 * pieces, remote and local data sources over one effects database, two named repositories and an
 * eagerly created repository provider. Every definition except ConnectivityManager is a singleton,
 * so all consumers share one instance. String qualifiers such as "ioDispatcher" and
 * "arEffectsCloudUrl" must match between declaration and get() call, and a mismatch only surfaces
 * when that definition is first resolved.
 */
package com.fenriro.sdk.arcloud.di

import android.content.Context
import android.net.ConnectivityManager
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.arcloud.data.source.BackendArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.InternalArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.local.EffectsDatabase
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.remote.EffectsApiService
import com.fenriro.sdk.arcloud.data.source.remote.EffectsRemoteDataSource
import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import com.fenriro.sdk.arcloud.ext.ArCloudNetworkUnavailableException
import com.fenriro.sdk.arcloud.ext.NetworkAvailabilityInterceptor
import com.fenriro.sdk.arcloud.manager.ArEffectsAssetsManager
import com.fenriro.sdk.arcloud.manager.ArEffectsPreviewManager
import com.fenriro.sdk.arcloud.manager.ArEffectsResourceManager
import com.fenriro.sdk.arcloud.provider.AssetEffectsProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.Interceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin DI module for AR Cloud repositories and dependencies.
 *
 * There are 2 different Repositories:
 * - **Backend based** [BackendArEffectsRepository];
 * - **Internal storage based** [InternalArEffectsRepository].
 *
 * [BackendArEffectsRepository] provides dependencies:
 * - **Remote data source** - to work with backend ([EffectsRemoteDataSource]);
 * - **Local data source** ([EffectsLocalDataSource]).
 *
 * [InternalArEffectsRepository] provides dependency:
 * - **Local data source** ([EffectsLocalDataSource]).
 *
 * [BackendArEffectsRepository] and [InternalArEffectsRepository] are implemented as Singleton.
 */
internal class ArCloudKoinModule {

    val module: Module = module {
        single<ArEffectsResourceManager> {
            ArEffectsResourceManager(
                assetManager = androidApplication().assets,
                storageDir = androidApplication().filesDir
            )
        }
        single<ArEffectsAssetsManager> {
            ArEffectsAssetsManager()
        }
        single<ArEffectsPreviewManager> {
            ArEffectsPreviewManager()
        }
        single<AssetEffectsProvider> {
            AssetEffectsProvider(
                application = androidApplication(),
                arEffectsResourceManager = get(),
                arEffectsAssetsManager = get(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }

        // Declared as a factory, so each resolution calls getSystemService again; the cast fails
        // with ClassCastException if the service is not a ConnectivityManager.
        factory<ConnectivityManager> {
            androidContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

        // Single instance of Network interceptor
        single<Interceptor>(named("networkAvailabilityInterceptor")) {
            // Both unnamed get() calls are resolved by the constructor's parameter types, once,
            // when this singleton is first requested.
            NetworkAvailabilityInterceptor(get(), get())
        }

        // Single instance that throws when the network is unavailable
        single<NetworkExceptionProvider> {
            object : NetworkExceptionProvider {
                /**
                 * The Nothing return type lets callers use this call where any value is expected,
                 * and the same exception object is thrown on every call.
                 */
                override fun throwException(): Nothing = throw ArCloudNetworkUnavailableException
            }
        }

        // The qualifier must match the interceptor's declared name exactly, or Koin fails to
        // resolve this service.
        single { EffectsApiService(get(named("networkAvailabilityInterceptor")), false) }

        // Shared remote data source
        single {
            EffectsRemoteDataSource(
                effectsApi = get<EffectsApiService>().effectsApi,
                arEffectsCloudUrl = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                    get<String>(named("arEffectsCloudUrl"))
                },
                arEffectsResourceManager = get(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }

        // Shared local data source
        single { EffectsLocalDataSource(get<EffectsDatabase>().effectDao(), get(named("ioDispatcher"))) }

        // Backend AR Cloud effects repository
        single<ArEffectsRepository>(named("backendArEffectsRepository")) {
            BackendArEffectsRepository(
                remoteDataSource = get(),
                localDataSource = get(),
                assetEffectsProvider = get(),
                effectsPreviewManager = get(),
                ioDispatcher = get(named("ioDispatcher")),
            )
        }

        // Internal AR Cloud effects repository (based on local internal storage)
        single<ArEffectsRepository>(named("internalArEffectsRepository")) {
            InternalArEffectsRepository(
                localDataSource = get(),
                assetEffectsProvider = get(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }

        // AR Cloud effects repositories provider, created eagerly when Koin starts
        single(createdAtStart = true) {
            // Because of createdAtStart, starting Koin builds this provider and, through it, the
            // internal repository, local data source, database and asset effects provider.
            ArEffectsRepositoryProvider(
                arEffectsRepository = get(named("internalArEffectsRepository")),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }

        // This is the String read lazily by the remote data source; a replacement binding must
        // keep the same qualifier and type.
        single(named("arEffectsCloudUrl")) { "" }

        single<CoroutineDispatcher>(named("ioDispatcher")) {
            // Every definition that asks for the "ioDispatcher" qualifier receives this same
            // dispatcher.
            Dispatchers.IO
        }

        // Held as a single instance so every local data source works against one database object.
        single { EffectsDatabase.buildDatabase(androidApplication()) }
    }
}
