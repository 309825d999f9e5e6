package com.example.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Room finds the generated NovaDatabase_Impl by name. One instance serves the application.
 */
@Database(
    entities = [
        FavoriteEntity::class, PlaylistEntity::class, PlaylistSongCrossRef::class, RecentPlayEntity::class,
        SongStatEntity::class, CustomEqPresetEntity::class, SearchHistoryEntity::class, LocalAudioEntity::class
    ],
    version = 5,
    exportSchema = false
)
abstract class NovaDatabase : RoomDatabase() {
    abstract fun musicDao(): MusicDao
    abstract fun localAudioDao(): LocalAudioDao

    companion object {
        @Volatile
        private var INSTANCE: NovaDatabase? = null
        private var instanceContext: Context? = null

        /**
         * The instance is kept for its application context, so a new application gets its own.
         */
        fun getDatabase(context: Context): NovaDatabase {
            val appContext = context.applicationContext
            return synchronized(this) {
                INSTANCE?.takeIf { instanceContext === appContext } ?: Room.databaseBuilder(
                    appContext,
                    NovaDatabase::class.java,
                    "nova_music_database"
                ).build().also {
                    INSTANCE = it
                    instanceContext = appContext
                }
            }
        }
    }
}
