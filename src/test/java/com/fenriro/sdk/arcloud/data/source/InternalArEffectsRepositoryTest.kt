/*
 * Runs the local AR effects repository against a real Room database built on the Robolectric
 * application context. Effects go in through EffectsLocalDataSource and are read back through
 * InternalArEffectsRepository, which also loads the bundled effects via AssetEffectsProvider.
 * Results come back as EffectsLoadingResult, Success with data or Error with an exception.
 */
package com.fenriro.sdk.arcloud.data.source

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.arcloud.data.source.local.EffectsDatabase
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.manager.ArEffectsAssetsManager
import com.fenriro.sdk.arcloud.manager.ArEffectsResourceManager
import com.fenriro.sdk.arcloud.provider.AssetEffectsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * O1: the local AR effects catalogue, its bundled (asset) effects and the Room database.
 * Waits for Room's generated EffectsDatabase_Impl / ArEffectDao_Impl (see the report).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InternalArEffectsRepositoryTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit makes a new instance of this class for each test, so each test builds its own database
     * and repository.
     */
    private val database = EffectsDatabase.buildDatabase(app)
    private val localDataSource = EffectsLocalDataSource(database.effectDao(), Dispatchers.IO)
    /**
     * The same IO dispatcher serves the repository and the asset provider; runBlocking waits for
     * their suspend calls.
     */
    private val repository = InternalArEffectsRepository(
        localDataSource,
        AssetEffectsProvider(app, ArEffectsResourceManager(app.assets, app.filesDir), ArEffectsAssetsManager(), Dispatchers.IO),
        Dispatchers.IO
    )

    /**
     * Closes the database after each test.
     */
    @After
    fun close() = database.close()

    @Test
    fun preparingTheBundledEffectsReplacesOnlyTheDefaultOnes() = runBlocking {
        // One default effect and one downloaded one, told apart by isDefault.
        localDataSource.saveEffect(ArEffect(id = 1, name = "old_default", isDefault = true))
        localDataSource.saveEffect(ArEffect(id = 2, name = "downloaded", eTag = "v1"))

        repository.prepareInitialEffects()

        val effects = (repository.getEffects() as EffectsLoadingResult.Success).data
        // The stored default is gone and the four bundled effects are added, while the non-default
        // downloaded one stays.
        assertEquals(setOf("downloaded", "Quote", "Rose", "Sky", "Sun"), effects.map { it.name }.toSet())
        // Looked up by name alone; a removed effect gives Error with EffectNotFoundException, not
        // an empty Success.
        val missing = repository.getEffectData(ArEffect(name = "old_default"))
        assertTrue((missing as EffectsLoadingResult.Error).exception is EffectNotFoundException)
    }

    @Test
    fun anEffectWithTheSameIdReplacesTheStoredOneAndDeleteMatchesById() = runBlocking {
        localDataSource.saveEffect(ArEffect(id = 7, name = "mask", eTag = "v1"))
        // A second save under id 7 replaces the first, so lookup by name gives the later eTag.
        localDataSource.saveEffect(ArEffect(id = 7, name = "mask", eTag = "v2"))
        assertEquals("v2", (repository.getEffectData(ArEffect(name = "mask")) as EffectsLoadingResult.Success).data.eTag)

        // The effect passed in has only its id set, so deletion matches by id, not by name.
        localDataSource.deleteEffect(ArEffect(id = 7))
        assertEquals(emptyList<ArEffect>(), (repository.getEffects() as EffectsLoadingResult.Success).data)
    }
}
