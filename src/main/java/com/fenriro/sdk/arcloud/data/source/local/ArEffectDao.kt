package com.fenriro.sdk.arcloud.data.source.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

/**
 * Data Access Object for the effects table
 */
@Dao
interface ArEffectDao {

    /**
     * Observes list of effects.
     *
     * @return all effects
     */
    @Query("SELECT * FROM ArEffect")
    fun observeEffects(): LiveData<List<ArEffect>>

    /**
     * Select an effect by effect.name
     *
     * @param effectName effect name
     * @return the effect with effect.name or null if the effect is not found.
     */
    @Query("SELECT * FROM ArEffect WHERE name = :effectName")
    fun observeEffectsByName(effectName: String): LiveData<ArEffect>

    /**
     * Select all effects from the effects table.
     *
     * @return all effects.
     */
    @Throws(Exception::class)
    @Query("SELECT * FROM ArEffect")
    suspend fun getAll(): List<ArEffect>

    /**
     * Select an effect by effect.name
     *
     * @param name effect name
     * @return the effect with effect.name or null if the effect is not found.
     */
    @Throws(Exception::class)
    @Query("SELECT * FROM ArEffect WHERE name = :name")
    suspend fun getEffectByName(name: String): ArEffect?

    /**
     * Insert an effect in the database. If the effect already exists, replace it.
     *
     * @param effect the effect to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEffect(effect: ArEffect)

    /**
     * Each effect that conflicts with an existing row replaces it. The whole list is written in
     * one transaction, so a failure stores none of it.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(effect: List<ArEffect>)

    /**
     * Update an effect.
     *
     * @param task effect to be updated
     * @return the number of effects updated.
     */
    @Update
    suspend fun updateEffect(task: ArEffect): Int

    /**
     * Room matches the row by the entity's primary key. If no row matches, nothing is deleted.
     */
    @Delete
    suspend fun deleteEffect(arEffect: ArEffect)

    /**
     * Delete all effects from the table.
     */
    @Query("DELETE FROM ArEffect")
    suspend fun deleteEffects()

    /**
     * Delete all Default effects from the table.
     */
    @Query("DELETE FROM ArEffect WHERE isDefault = 1")
    suspend fun deleteInitialEffects()
}
