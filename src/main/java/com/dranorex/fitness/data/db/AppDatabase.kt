/*
 * Room database for user, workout and paired-device entities, reached through one process-wide
 * instance that is built on first request. getInstance builds it under double-checked locking and
 * registers three hand-written migrations, with destructive fallback for other upgrade paths. The
 * DAO getters declared in BaseDbHelper stay abstract here, and Room's generated subclass
 * implements them.
 */
package com.dranorex.fitness.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dranorex.fitness.BaseApplication
import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.data.entity.workout.Workout

@Database(
    entities = [UserData::class, Workout::class, PairedDevice::class],
    version = 9
)
abstract class AppDatabase : RoomDatabase(), BaseDbHelper {
    companion object {
        /**
         * Volatile so that a thread reading outside the lock sees the fully built instance
         * assigned below.
         */
        @Volatile
        private var appDatabase: AppDatabase? = null

        /**
         * Uses the application context held by BaseApplication, so callers without a Context can
         * still reach the database.
         */
        fun getInstance() = getInstance(BaseApplication.appContext)


        /**
         * The second null check inside the lock stops two threads that both saw null from building
         * two databases.
         */
        fun getInstance(context: Context) = appDatabase ?: synchronized(AppDatabase::class) {
            // Upgrading to version 9 keeps data only along an unbroken chain of registered
            // migrations ending at 9; from any other start version, the tables are dropped and
            // recreated.
            appDatabase ?: Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                Config.getEnvironmentSpecificDb()
            ).fallbackToDestructiveMigration()
                .enableMultiInstanceInvalidation()
                .addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_8_9
                )
                .build()
                .also {
                    appDatabase = it
                }
        }

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                if (database.version == 1) {
                    database.execSQL("ALTER TABLE 'user' ADD COLUMN 'has_skipped_link_facebook' INTEGER DEFAULT NULL")
                    database.execSQL("ALTER TABLE 'user' ADD COLUMN 'password' TEXT DEFAULT NULL")
                }
            }
        }


        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                if (database.version == 2) {
                    database.execSQL("ALTER TABLE 'user' ADD COLUMN 'is_profile_public' INTEGER DEFAULT NULL")
                }
            }
        }


        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Unlike the exact-version guards above, this one accepts any stored version up to
                // 8.
                if (database.version <= 8) {
                    database.execSQL("ALTER TABLE 'user' ADD COLUMN 'participant_video_visibility' TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE 'user' ADD COLUMN 'is_email_verified' INTEGER DEFAULT NULL")
                }
            }
        }

        const val TABLE_USER = "user"
        const val TABLE_WORKOUT = "ongoingWorkout"
        const val TABLE_PAIRED_DEVICES = "paired_devices_table"
    }
}
