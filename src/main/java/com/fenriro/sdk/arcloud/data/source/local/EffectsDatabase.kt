/*
 * Defines the Room database that holds the ArEffect table at schema version 3 and gives access to
 * that table through effectDao.
 */
package com.fenriro.sdk.arcloud.data.source.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

/**
 * The Room Database that contains the Effects table.
 */
@Database(entities = [ArEffect::class], version = 3, exportSchema = false)
internal abstract class EffectsDatabase : RoomDatabase() {

    abstract fun effectDao(): ArEffectDao

    companion object {

        /**
         * Uses the application context so the database does not hold on to an Activity. A database
         * at version 1 is upgraded through MIGRATION_1_2 and then MIGRATION_2_3.
         */
        fun buildDatabase(context: Context): EffectsDatabase =
            Room.databaseBuilder(
                context.applicationContext,
                EffectsDatabase::class.java,
                "Effects"
            ).addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .build()
    }
}
