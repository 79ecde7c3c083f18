/*
 * RoomOpenHelper drives creation and opening. createAllTables builds the three tables plus the
 * master table holding IDENTITY_HASH, and dropAllTables removes them on a destructive migration.
 * onOpen stores the database and starts change tracking before any user callback runs. Each DAO
 * getter creates its implementation once, using double-checked locking. clearAllTables empties all
 * three tables in one transaction off the main thread, then checkpoints and vacuums the file.
 */
package com.dranorex.fitness.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dranorex.fitness.data.local.PairedDevicesDao;
import com.dranorex.fitness.data.local.PairedDevicesDao_Impl;
import com.dranorex.fitness.data.local.UserDataDao;
import com.dranorex.fitness.data.local.UserDataDao_Impl;
import com.dranorex.fitness.data.local.WorkoutDao;
import com.dranorex.fitness.data.local.WorkoutDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database Room builds for AppDatabase (Room.databaseBuilder finds it by this name): the
 * tables the three DAO implementations read and write, at schema version 9.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written into the master table on create and passed to RoomOpenHelper as both expected hashes,
  // which it compares with the stored hash when the file opens.
  private static final String IDENTITY_HASH = "dranorex-fitness-schema-9";

  // volatile so that a DAO set under the lock is seen by threads that read it without the lock.
  private volatile UserDataDao _userDataDao;

  private volatile WorkoutDao _workoutDao;

  private volatile PairedDevicesDao _pairedDevicesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 9 is compared with the version stored in the file; a different stored version goes
    // through the migration handling set in the configuration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // One row per user_id, the primary key; maxHeartRate and user_id are the only NOT NULL
        // columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`maxHeartRate` REAL NOT NULL, `user_id` TEXT NOT NULL, `first_name` TEXT, `last_name` TEXT, `email` TEXT, `password` TEXT, `dob` TEXT, `facebook_id` TEXT, `gender` TEXT, `height_unit` TEXT, `height_value` REAL, `weight_unit` TEXT, `weight_value` REAL, `profile_pic_original` TEXT, `profile_pic_thumb` TEXT, `member_profile_step` TEXT, `sensor_added` INTEGER, `has_skipped_membership_code` INTEGER, `has_skipped_link_facebook` INTEGER, `is_profile_public` INTEGER, `created_at` TEXT, `updated_at` TEXT, `total_calories_burnt` REAL, `total_activities_as_member` INTEGER, `access_token` TEXT, `participant_video_visibility` TEXT, `is_email_verified` INTEGER, `gyms` TEXT, PRIMARY KEY(`user_id`))");
        // Rows are keyed by recievedAt, so two readings with the same timestamp cannot both be
        // kept.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ongoingWorkout` (`recievedAt` INTEGER NOT NULL, `activity_id` TEXT, `user_id` TEXT, `user_activity_session_id` TEXT, `isActualHeartBeat` INTEGER NOT NULL, `current_heart_rate` INTEGER NOT NULL, `maxHeartRate` INTEGER NOT NULL, `minHeartRate` INTEGER NOT NULL, `sumOfHeartRate` INTEGER NOT NULL, `secondsElapsed` INTEGER NOT NULL, `average_heart_rate` REAL NOT NULL, `caloriesBurnt` REAL NOT NULL, `totalCalorieBurned` REAL NOT NULL, `isSent` INTEGER NOT NULL, `currentHeartRateOfMyMaxHeartRateInPercent` REAL NOT NULL, `maxHeartRateOfMyMaxHeartBeatInPercent` REAL NOT NULL, `minHeartRateOfMyMaxHeartBeatInPercent` REAL NOT NULL, `sumOfMaxHeartRates` REAL NOT NULL, PRIMARY KEY(`recievedAt`))");
        // Devices are keyed by address, and added_on is required for each one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `paired_devices_table` (`address` TEXT NOT NULL, `name` TEXT, `device_type` INTEGER, `added_on` INTEGER NOT NULL, PRIMARY KEY(`address`))");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // The identity row lets a later open check that the file matches this schema.
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `ongoingWorkout`");
        _db.execSQL("DROP TABLE IF EXISTS `paired_devices_table`");
        // Listeners hear onDestructiveMigration only after the three tables are gone.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the callbacks run, so they and the DAOs find the open database.
        mDatabase = _db;
        // Starts change tracking on this connection, so observers of the three tables learn about
        // writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names the tables that observed queries can watch; with no views or shadow tables, both maps
    // stay empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user", "ongoingWorkout", "paired_devices_table");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The three deletes commit together or not at all.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `ongoingWorkout`");
      _db.execSQL("DELETE FROM `paired_devices_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, after the transaction ends. The WAL checkpoint copies the log into the
      // main file, and VACUUM, which cannot run inside a transaction, runs only when no outer
      // transaction is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports the type converters it needs, and Room checks that the configuration
    // supplies them.
    _typeConvertersMap.put(UserDataDao.class, UserDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkoutDao.class, WorkoutDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PairedDevicesDao.class, PairedDevicesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // This database declares no automatic migrations, and no specs for them either.
    return Arrays.asList();
  }

  @Override
  public UserDataDao getUserDataDao() {
    // Fast path without locking once the DAO exists.
    if (_userDataDao != null) {
      return _userDataDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that two threads cannot each build a DAO.
        if(_userDataDao == null) {
          _userDataDao = new UserDataDao_Impl(this);
        }
        return _userDataDao;
      }
    }
  }

  @Override
  public WorkoutDao getWorkoutDao() {
    // Same double-checked creation as getUserDataDao.
    if (_workoutDao != null) {
      return _workoutDao;
    } else {
      synchronized(this) {
        if(_workoutDao == null) {
          _workoutDao = new WorkoutDao_Impl(this);
        }
        return _workoutDao;
      }
    }
  }

  @Override
  public PairedDevicesDao getPaiderDevicesDao() {
    // Same double-checked creation, for the paired-devices DAO.
    if (_pairedDevicesDao != null) {
      return _pairedDevicesDao;
    } else {
      synchronized(this) {
        if(_pairedDevicesDao == null) {
          _pairedDevicesDao = new PairedDevicesDao_Impl(this);
        }
        return _pairedDevicesDao;
      }
    }
  }
}
