/*
 * Stores and reads Workout rows in the SQLite table ongoingWorkout through Room. The constructor
 * builds reusable statement holders against one RoomDatabase; each write method opens a
 * transaction on it, runs one of those statements, marks success and ends the transaction in a
 * finally block. The four read methods use SELECT *, and each maps the same eighteen columns by
 * position into the Workout constructor. Two of them return LiveData that re-queries whenever
 * ongoingWorkout changes, one suspends on a coroutine, and one blocks the calling thread. Updates
 * match rows on recievedAt and never insert, so a row must be written with insert before update or
 * updateAll can change it.
 */
package com.dranorex.fitness.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dranorex.fitness.data.entity.workout.Workout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkoutDao_Impl implements WorkoutDao {
  // The single database that every statement, transaction, cursor query and invalidation tracker
  // in this class goes through; all adapters and shared statements below are bound to it.
  private final RoomDatabase __db;

  // Used by insert. The statement is compiled on first use and then reused. With OR REPLACE, a new
  // row that clashes with an existing row on a unique key removes that row first, so inserting two
  // Workouts with the same recievedAt leaves one row holding the later values.
  private final EntityInsertionAdapter<Workout> __insertionAdapterOfWorkout;

  // Used by updateAll. OR REPLACE means that if the new values clash with another row's unique
  // key, SQLite deletes that other row instead of failing, so one update can remove a second row.
  private final EntityDeletionOrUpdateAdapter<Workout> __updateAdapterOfWorkout;

  // Used by update. OR ABORT makes a unique-key clash throw and undo that statement, so no other
  // row is removed silently.
  private final EntityDeletionOrUpdateAdapter<Workout> __singleUpdateAdapterOfWorkout;

  // Holder for the pattern delete. acquire hands out a compiled statement and release returns it
  // for reuse, so every acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Holder for the statement that empties the table. Like every SharedSQLiteStatement here, it
  // must be released after each acquire.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the statement holders. No SQL runs until a method acquires one of them, so
  // creating this object does not touch the database.
  public WorkoutDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkout = new EntityInsertionAdapter<Workout>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder positions used in bind below. Adding a
        // Workout field means changing the column list, the number of placeholders and the bind
        // calls together, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `ongoingWorkout` (`recievedAt`,`activity_id`,`user_id`,`user_activity_session_id`,`isActualHeartBeat`,`current_heart_rate`,`maxHeartRate`,`minHeartRate`,`sumOfHeartRate`,`secondsElapsed`,`average_heart_rate`,`caloriesBurnt`,`totalCalorieBurned`,`isSent`,`currentHeartRateOfMyMaxHeartRateInPercent`,`maxHeartRateOfMyMaxHeartBeatInPercent`,`minHeartRateOfMyMaxHeartBeatInPercent`,`sumOfMaxHeartRates`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Workout value) {
        // Positions start at 1 and follow the column list. recievedAt is a primitive long, so it
        // is bound directly without a null check.
        stmt.bindLong(1, value.getRecievedAt());
        // bindString on Android does not accept null, so nullable strings are written as SQL NULL
        // through bindNull instead.
        if (value.getActivity_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getActivity_id());
        }
        if (value.getUser_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUser_id());
        }
        if (value.getUser_activity_session_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUser_activity_session_id());
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0; the readers turn any
        // nonzero value back into true.
        final int _tmp = value.isActualHeartBeat() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getCurrent_heart_rate());
        stmt.bindLong(7, value.getMaxHeartRate());
        stmt.bindLong(8, value.getMinHeartRate());
        stmt.bindLong(9, value.getSumOfHeartRate());
        stmt.bindLong(10, value.getSecondsElapsed());
        // The double fields are bound as REAL values. Heart-rate counts and seconds above are
        // bound as integers through bindLong.
        stmt.bindDouble(11, value.getAverage_heart_rate());
        stmt.bindDouble(12, value.getCaloriesBurnt());
        stmt.bindDouble(13, value.getTotalCalorieBurned());
        final int _tmp_1 = value.isSent() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        stmt.bindDouble(15, value.getCurrentHeartRateOfMyMaxHeartRateInPercent());
        stmt.bindDouble(16, value.getMaxHeartRateOfMyMaxHeartBeatInPercent());
        stmt.bindDouble(17, value.getMinHeartRateOfMyMaxHeartBeatInPercent());
        stmt.bindDouble(18, value.getSumOfMaxHeartRates());
      }
    };
    this.__updateAdapterOfWorkout = new EntityDeletionOrUpdateAdapter<Workout>(__db) {
      @Override
      public String createQuery() {
        // The SET list holds eighteen placeholders and the WHERE clause adds a nineteenth for the
        // key, so bind fills positions 1 to 19.
        return "UPDATE OR REPLACE `ongoingWorkout` SET `recievedAt` = ?,`activity_id` = ?,`user_id` = ?,`user_activity_session_id` = ?,`isActualHeartBeat` = ?,`current_heart_rate` = ?,`maxHeartRate` = ?,`minHeartRate` = ?,`sumOfHeartRate` = ?,`secondsElapsed` = ?,`average_heart_rate` = ?,`caloriesBurnt` = ?,`totalCalorieBurned` = ?,`isSent` = ?,`currentHeartRateOfMyMaxHeartRateInPercent` = ?,`maxHeartRateOfMyMaxHeartBeatInPercent` = ?,`minHeartRateOfMyMaxHeartBeatInPercent` = ?,`sumOfMaxHeartRates` = ? WHERE `recievedAt` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Workout value) {
        stmt.bindLong(1, value.getRecievedAt());
        if (value.getActivity_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getActivity_id());
        }
        if (value.getUser_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUser_id());
        }
        if (value.getUser_activity_session_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUser_activity_session_id());
        }
        final int _tmp = value.isActualHeartBeat() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getCurrent_heart_rate());
        stmt.bindLong(7, value.getMaxHeartRate());
        stmt.bindLong(8, value.getMinHeartRate());
        stmt.bindLong(9, value.getSumOfHeartRate());
        stmt.bindLong(10, value.getSecondsElapsed());
        stmt.bindDouble(11, value.getAverage_heart_rate());
        stmt.bindDouble(12, value.getCaloriesBurnt());
        stmt.bindDouble(13, value.getTotalCalorieBurned());
        final int _tmp_1 = value.isSent() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        stmt.bindDouble(15, value.getCurrentHeartRateOfMyMaxHeartRateInPercent());
        stmt.bindDouble(16, value.getMaxHeartRateOfMyMaxHeartBeatInPercent());
        stmt.bindDouble(17, value.getMinHeartRateOfMyMaxHeartBeatInPercent());
        stmt.bindDouble(18, value.getSumOfMaxHeartRates());
        // Position 19 fills the WHERE clause. Position 1 writes that same recievedAt, so a row's
        // key never changes through this update. Example: a Workout with recievedAt 1000 changes
        // only the row keyed 1000; if no such row exists, nothing changes and nothing is inserted.
        stmt.bindLong(19, value.getRecievedAt());
      }
    };
    this.__singleUpdateAdapterOfWorkout = new EntityDeletionOrUpdateAdapter<Workout>(__db) {
      @Override
      public String createQuery() {
        // Same columns and key as the statement used by updateAll; only the conflict rule differs.
        return "UPDATE OR ABORT `ongoingWorkout` SET `recievedAt` = ?,`activity_id` = ?,`user_id` = ?,`user_activity_session_id` = ?,`isActualHeartBeat` = ?,`current_heart_rate` = ?,`maxHeartRate` = ?,`minHeartRate` = ?,`sumOfHeartRate` = ?,`secondsElapsed` = ?,`average_heart_rate` = ?,`caloriesBurnt` = ?,`totalCalorieBurned` = ?,`isSent` = ?,`currentHeartRateOfMyMaxHeartRateInPercent` = ?,`maxHeartRateOfMyMaxHeartBeatInPercent` = ?,`minHeartRateOfMyMaxHeartBeatInPercent` = ?,`sumOfMaxHeartRates` = ? WHERE `recievedAt` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Workout value) {
        stmt.bindLong(1, value.getRecievedAt());
        if (value.getActivity_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getActivity_id());
        }
        if (value.getUser_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUser_id());
        }
        if (value.getUser_activity_session_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUser_activity_session_id());
        }
        final int _tmp = value.isActualHeartBeat() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getCurrent_heart_rate());
        stmt.bindLong(7, value.getMaxHeartRate());
        stmt.bindLong(8, value.getMinHeartRate());
        stmt.bindLong(9, value.getSumOfHeartRate());
        stmt.bindLong(10, value.getSecondsElapsed());
        stmt.bindDouble(11, value.getAverage_heart_rate());
        stmt.bindDouble(12, value.getCaloriesBurnt());
        stmt.bindDouble(13, value.getTotalCalorieBurned());
        final int _tmp_1 = value.isSent() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        stmt.bindDouble(15, value.getCurrentHeartRateOfMyMaxHeartRateInPercent());
        stmt.bindDouble(16, value.getMaxHeartRateOfMyMaxHeartBeatInPercent());
        stmt.bindDouble(17, value.getMinHeartRateOfMyMaxHeartBeatInPercent());
        stmt.bindDouble(18, value.getSumOfMaxHeartRates());
        // The key is bound again for the WHERE clause, exactly as in the updateAll statement
        // above.
        stmt.bindLong(19, value.getRecievedAt());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE rather than =, so % and _ in the argument act as wildcards and SQLite compares
        // ASCII letters without regard to case by default. Example: the argument run% removes
        // every row whose activity_id starts with run, RUN or Run.
        final String _query = "DELETE FROM ongoingWorkout WHERE activity_id LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row in ongoingWorkout.
        final String _query = "DELETE FROM ongoingWorkout";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Workout workout) {
    // Room throws here if a suspending transaction is open on this database, which keeps this
    // blocking write out of coroutine transactions.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful must be called before endTransaction for the write to commit. If
    // the insert throws, the finally block ends the transaction without it, and the insert is
    // rolled back.
    __db.beginTransaction();
    try {
      // The adapter binds the Workout through bind above and runs the INSERT OR REPLACE.
      __insertionAdapterOfWorkout.insert(workout);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Applies every Workout in the list inside one transaction, so a thrown error rolls back the
  // whole batch. handleMultiple's count of changed rows is dropped. Workouts whose recievedAt
  // matches no row are skipped without an error, and an empty list commits an empty transaction.
  @Override
  public void updateAll(final List<Workout> workouts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWorkout.handleMultiple(workouts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows changed, taken from the adapter's handle call: 1 when a row with
  // this recievedAt exists and 0 otherwise. A unique-key clash throws because of OR ABORT, and the
  // transaction rolls back.
  @Override
  public int update(final Workout workout) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __singleUpdateAdapterOfWorkout.handle(workout);
      __db.setTransactionSuccessful();
      // The count is returned from inside try, but the finally block still runs endTransaction
      // first, and the update commits because success was already marked.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // The argument is bound before the transaction starts. A null argument binds NULL, and
  // activity_id LIKE NULL is never true, so no row is deleted. The count of deleted rows is not
  // returned.
  @Override
  public void delete(final String activity_id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    if (activity_id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, activity_id);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete runs the DELETE with the argument already bound to the shared
      // statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even when the delete throws, so later
      // calls can acquire it again.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Same guard as the other blocking writes; deleteAll takes no argument, so nothing is bound
    // before the transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, on both the success and the failure path.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Workout>> findAllWorkoutSession() {
    final String _sql = "SELECT * FROM ongoingWorkout";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list tells the invalidation tracker which writes trigger a re-query; every write
    // method in this class changes ongoingWorkout. The false argument runs the query without
    // wrapping it in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ongoingWorkout"}, false, new Callable<List<Workout>>() {
      @Override
      public List<Workout> call() throws Exception {
        // The query runs on Room's background executor, with no copying of the cursor and no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, not per row.
          // getColumnIndexOrThrow throws if a column is missing, so a renamed column fails here
          // instead of reading the wrong data.
          final int _cursorIndexOfRecievedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedAt");
          final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserActivitySessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_activity_session_id");
          final int _cursorIndexOfActualHeartBeat = CursorUtil.getColumnIndexOrThrow(_cursor, "isActualHeartBeat");
          final int _cursorIndexOfCurrentHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "current_heart_rate");
          final int _cursorIndexOfMaxHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHeartRate");
          final int _cursorIndexOfMinHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "minHeartRate");
          final int _cursorIndexOfSumOfHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "sumOfHeartRate");
          final int _cursorIndexOfSecondsElapsed = CursorUtil.getColumnIndexOrThrow(_cursor, "secondsElapsed");
          final int _cursorIndexOfAverageHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "average_heart_rate");
          final int _cursorIndexOfCaloriesBurnt = CursorUtil.getColumnIndexOrThrow(_cursor, "caloriesBurnt");
          final int _cursorIndexOfTotalCalorieBurned = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCalorieBurned");
          final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfCurrentHeartRateOfMyMaxHeartRateInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "currentHeartRateOfMyMaxHeartRateInPercent");
          final int _cursorIndexOfMaxHeartRateOfMyMaxHeartBeatInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHeartRateOfMyMaxHeartBeatInPercent");
          final int _cursorIndexOfMinHeartRateOfMyMaxHeartBeatInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "minHeartRateOfMyMaxHeartBeatInPercent");
          final int _cursorIndexOfSumOfMaxHeartRates = CursorUtil.getColumnIndexOrThrow(_cursor, "sumOfMaxHeartRates");
          // Every row is mapped, one Workout per session. There is no ORDER BY, so the order is
          // left to SQLite. An empty table yields an empty list.
          final List<Workout> _result = new ArrayList<Workout>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Workout _item;
            final long _tmpRecievedAt;
            // Android cursors read a NULL numeric column as 0, so only the three string columns
            // need the isNull checks below.
            _tmpRecievedAt = _cursor.getLong(_cursorIndexOfRecievedAt);
            final String _tmpActivity_id;
            if (_cursor.isNull(_cursorIndexOfActivityId)) {
              _tmpActivity_id = null;
            } else {
              _tmpActivity_id = _cursor.getString(_cursorIndexOfActivityId);
            }
            final String _tmpUser_id;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUser_id = null;
            } else {
              _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpUser_activity_session_id;
            if (_cursor.isNull(_cursorIndexOfUserActivitySessionId)) {
              _tmpUser_activity_session_id = null;
            } else {
              _tmpUser_activity_session_id = _cursor.getString(_cursorIndexOfUserActivitySessionId);
            }
            final boolean _tmpActualHeartBeat;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActualHeartBeat);
            // Any nonzero stored value counts as true, matching the 1 or 0 written by the bind
            // methods.
            _tmpActualHeartBeat = _tmp != 0;
            final int _tmpCurrent_heart_rate;
            _tmpCurrent_heart_rate = _cursor.getInt(_cursorIndexOfCurrentHeartRate);
            final int _tmpMaxHeartRate;
            _tmpMaxHeartRate = _cursor.getInt(_cursorIndexOfMaxHeartRate);
            final int _tmpMinHeartRate;
            _tmpMinHeartRate = _cursor.getInt(_cursorIndexOfMinHeartRate);
            final long _tmpSumOfHeartRate;
            _tmpSumOfHeartRate = _cursor.getLong(_cursorIndexOfSumOfHeartRate);
            final int _tmpSecondsElapsed;
            _tmpSecondsElapsed = _cursor.getInt(_cursorIndexOfSecondsElapsed);
            final double _tmpAverage_heart_rate;
            _tmpAverage_heart_rate = _cursor.getDouble(_cursorIndexOfAverageHeartRate);
            final double _tmpCaloriesBurnt;
            _tmpCaloriesBurnt = _cursor.getDouble(_cursorIndexOfCaloriesBurnt);
            final double _tmpTotalCalorieBurned;
            _tmpTotalCalorieBurned = _cursor.getDouble(_cursorIndexOfTotalCalorieBurned);
            final boolean _tmpIsSent;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
            _tmpIsSent = _tmp_1 != 0;
            final double _tmpCurrentHeartRateOfMyMaxHeartRateInPercent;
            _tmpCurrentHeartRateOfMyMaxHeartRateInPercent = _cursor.getDouble(_cursorIndexOfCurrentHeartRateOfMyMaxHeartRateInPercent);
            final double _tmpMaxHeartRateOfMyMaxHeartBeatInPercent;
            _tmpMaxHeartRateOfMyMaxHeartBeatInPercent = _cursor.getDouble(_cursorIndexOfMaxHeartRateOfMyMaxHeartBeatInPercent);
            final double _tmpMinHeartRateOfMyMaxHeartBeatInPercent;
            _tmpMinHeartRateOfMyMaxHeartBeatInPercent = _cursor.getDouble(_cursorIndexOfMinHeartRateOfMyMaxHeartBeatInPercent);
            final double _tmpSumOfMaxHeartRates;
            _tmpSumOfMaxHeartRates = _cursor.getDouble(_cursorIndexOfSumOfMaxHeartRates);
            // The constructor takes its arguments by position. Swapping two of the same type, such
            // as the max and min heart-rate ints, would still compile but would silently swap the
            // stored values.
            _item = new Workout(_tmpRecievedAt,_tmpActivity_id,_tmpUser_id,_tmpUser_activity_session_id,_tmpActualHeartBeat,_tmpCurrent_heart_rate,_tmpMaxHeartRate,_tmpMinHeartRate,_tmpSumOfHeartRate,_tmpSecondsElapsed,_tmpAverage_heart_rate,_tmpCaloriesBurnt,_tmpTotalCalorieBurned,_tmpIsSent,_tmpCurrentHeartRateOfMyMaxHeartRateInPercent,_tmpMaxHeartRateOfMyMaxHeartBeatInPercent,_tmpMinHeartRateOfMyMaxHeartBeatInPercent,_tmpSumOfMaxHeartRates);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, but the statement stays bound for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Frees the pooled query only when the Callable is garbage-collected, which is after the
        // LiveData no longer holds it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Workout> getWorkout(final String activityId) {
    final String _sql = "SELECT * FROM ongoingWorkout WHERE activity_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (activityId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"ongoingWorkout"}, false, new Callable<Workout>() {
      @Override
      public Workout call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecievedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedAt");
          final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserActivitySessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_activity_session_id");
          final int _cursorIndexOfActualHeartBeat = CursorUtil.getColumnIndexOrThrow(_cursor, "isActualHeartBeat");
          final int _cursorIndexOfCurrentHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "current_heart_rate");
          final int _cursorIndexOfMaxHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHeartRate");
          final int _cursorIndexOfMinHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "minHeartRate");
          final int _cursorIndexOfSumOfHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "sumOfHeartRate");
          final int _cursorIndexOfSecondsElapsed = CursorUtil.getColumnIndexOrThrow(_cursor, "secondsElapsed");
          final int _cursorIndexOfAverageHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "average_heart_rate");
          final int _cursorIndexOfCaloriesBurnt = CursorUtil.getColumnIndexOrThrow(_cursor, "caloriesBurnt");
          final int _cursorIndexOfTotalCalorieBurned = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCalorieBurned");
          final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfCurrentHeartRateOfMyMaxHeartRateInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "currentHeartRateOfMyMaxHeartRateInPercent");
          final int _cursorIndexOfMaxHeartRateOfMyMaxHeartBeatInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHeartRateOfMyMaxHeartBeatInPercent");
          final int _cursorIndexOfMinHeartRateOfMyMaxHeartBeatInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "minHeartRateOfMyMaxHeartBeatInPercent");
          final int _cursorIndexOfSumOfMaxHeartRates = CursorUtil.getColumnIndexOrThrow(_cursor, "sumOfMaxHeartRates");
          final Workout _result;
          // Only the first row is mapped; any further matching rows are ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpRecievedAt;
            _tmpRecievedAt = _cursor.getLong(_cursorIndexOfRecievedAt);
            final String _tmpActivity_id;
            if (_cursor.isNull(_cursorIndexOfActivityId)) {
              _tmpActivity_id = null;
            } else {
              _tmpActivity_id = _cursor.getString(_cursorIndexOfActivityId);
            }
            final String _tmpUser_id;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUser_id = null;
            } else {
              _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpUser_activity_session_id;
            if (_cursor.isNull(_cursorIndexOfUserActivitySessionId)) {
              _tmpUser_activity_session_id = null;
            } else {
              _tmpUser_activity_session_id = _cursor.getString(_cursorIndexOfUserActivitySessionId);
            }
            final boolean _tmpActualHeartBeat;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActualHeartBeat);
            _tmpActualHeartBeat = _tmp != 0;
            final int _tmpCurrent_heart_rate;
            _tmpCurrent_heart_rate = _cursor.getInt(_cursorIndexOfCurrentHeartRate);
            final int _tmpMaxHeartRate;
            _tmpMaxHeartRate = _cursor.getInt(_cursorIndexOfMaxHeartRate);
            final int _tmpMinHeartRate;
            _tmpMinHeartRate = _cursor.getInt(_cursorIndexOfMinHeartRate);
            final long _tmpSumOfHeartRate;
            _tmpSumOfHeartRate = _cursor.getLong(_cursorIndexOfSumOfHeartRate);
            final int _tmpSecondsElapsed;
            _tmpSecondsElapsed = _cursor.getInt(_cursorIndexOfSecondsElapsed);
            final double _tmpAverage_heart_rate;
            _tmpAverage_heart_rate = _cursor.getDouble(_cursorIndexOfAverageHeartRate);
            final double _tmpCaloriesBurnt;
            _tmpCaloriesBurnt = _cursor.getDouble(_cursorIndexOfCaloriesBurnt);
            final double _tmpTotalCalorieBurned;
            _tmpTotalCalorieBurned = _cursor.getDouble(_cursorIndexOfTotalCalorieBurned);
            final boolean _tmpIsSent;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
            _tmpIsSent = _tmp_1 != 0;
            final double _tmpCurrentHeartRateOfMyMaxHeartRateInPercent;
            _tmpCurrentHeartRateOfMyMaxHeartRateInPercent = _cursor.getDouble(_cursorIndexOfCurrentHeartRateOfMyMaxHeartRateInPercent);
            final double _tmpMaxHeartRateOfMyMaxHeartBeatInPercent;
            _tmpMaxHeartRateOfMyMaxHeartBeatInPercent = _cursor.getDouble(_cursorIndexOfMaxHeartRateOfMyMaxHeartBeatInPercent);
            final double _tmpMinHeartRateOfMyMaxHeartBeatInPercent;
            _tmpMinHeartRateOfMyMaxHeartBeatInPercent = _cursor.getDouble(_cursorIndexOfMinHeartRateOfMyMaxHeartBeatInPercent);
            final double _tmpSumOfMaxHeartRates;
            _tmpSumOfMaxHeartRates = _cursor.getDouble(_cursorIndexOfSumOfMaxHeartRates);
            _result = new Workout(_tmpRecievedAt,_tmpActivity_id,_tmpUser_id,_tmpUser_activity_session_id,_tmpActualHeartBeat,_tmpCurrent_heart_rate,_tmpMaxHeartRate,_tmpMinHeartRate,_tmpSumOfHeartRate,_tmpSecondsElapsed,_tmpAverage_heart_rate,_tmpCaloriesBurnt,_tmpTotalCalorieBurned,_tmpIsSent,_tmpCurrentHeartRateOfMyMaxHeartRateInPercent,_tmpMaxHeartRateOfMyMaxHeartBeatInPercent,_tmpMinHeartRateOfMyMaxHeartBeatInPercent,_tmpSumOfMaxHeartRates);
          } else {
            // A null result is what the LiveData delivers to observers when no row matches or the
            // table is empty.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getWorkoutById(final String activityId, Continuation<? super Workout> p1) {
    final String _sql = "SELECT * FROM ongoingWorkout WHERE activity_id LIKE ? ORDER BY recievedAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (activityId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityId);
    }
    // The signal lets cancellation of the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // CoroutinesRoom runs the Callable off the caller's thread without a wrapping transaction and
    // resumes p1 with its result.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Workout>() {
      @Override
      public Workout call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecievedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedAt");
          final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserActivitySessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_activity_session_id");
          final int _cursorIndexOfActualHeartBeat = CursorUtil.getColumnIndexOrThrow(_cursor, "isActualHeartBeat");
          final int _cursorIndexOfCurrentHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "current_heart_rate");
          final int _cursorIndexOfMaxHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHeartRate");
          final int _cursorIndexOfMinHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "minHeartRate");
          final int _cursorIndexOfSumOfHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "sumOfHeartRate");
          final int _cursorIndexOfSecondsElapsed = CursorUtil.getColumnIndexOrThrow(_cursor, "secondsElapsed");
          final int _cursorIndexOfAverageHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "average_heart_rate");
          final int _cursorIndexOfCaloriesBurnt = CursorUtil.getColumnIndexOrThrow(_cursor, "caloriesBurnt");
          final int _cursorIndexOfTotalCalorieBurned = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCalorieBurned");
          final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfCurrentHeartRateOfMyMaxHeartRateInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "currentHeartRateOfMyMaxHeartRateInPercent");
          final int _cursorIndexOfMaxHeartRateOfMyMaxHeartBeatInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHeartRateOfMyMaxHeartBeatInPercent");
          final int _cursorIndexOfMinHeartRateOfMyMaxHeartBeatInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "minHeartRateOfMyMaxHeartBeatInPercent");
          final int _cursorIndexOfSumOfMaxHeartRates = CursorUtil.getColumnIndexOrThrow(_cursor, "sumOfMaxHeartRates");
          final Workout _result;
          // LIMIT 1 leaves at most one row, so moveToFirst either maps that row or finds none and
          // yields null.
          if(_cursor.moveToFirst()) {
            final long _tmpRecievedAt;
            _tmpRecievedAt = _cursor.getLong(_cursorIndexOfRecievedAt);
            final String _tmpActivity_id;
            if (_cursor.isNull(_cursorIndexOfActivityId)) {
              _tmpActivity_id = null;
            } else {
              _tmpActivity_id = _cursor.getString(_cursorIndexOfActivityId);
            }
            final String _tmpUser_id;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUser_id = null;
            } else {
              _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpUser_activity_session_id;
            if (_cursor.isNull(_cursorIndexOfUserActivitySessionId)) {
              _tmpUser_activity_session_id = null;
            } else {
              _tmpUser_activity_session_id = _cursor.getString(_cursorIndexOfUserActivitySessionId);
            }
            final boolean _tmpActualHeartBeat;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActualHeartBeat);
            _tmpActualHeartBeat = _tmp != 0;
            final int _tmpCurrent_heart_rate;
            _tmpCurrent_heart_rate = _cursor.getInt(_cursorIndexOfCurrentHeartRate);
            final int _tmpMaxHeartRate;
            _tmpMaxHeartRate = _cursor.getInt(_cursorIndexOfMaxHeartRate);
            final int _tmpMinHeartRate;
            _tmpMinHeartRate = _cursor.getInt(_cursorIndexOfMinHeartRate);
            final long _tmpSumOfHeartRate;
            _tmpSumOfHeartRate = _cursor.getLong(_cursorIndexOfSumOfHeartRate);
            final int _tmpSecondsElapsed;
            _tmpSecondsElapsed = _cursor.getInt(_cursorIndexOfSecondsElapsed);
            final double _tmpAverage_heart_rate;
            _tmpAverage_heart_rate = _cursor.getDouble(_cursorIndexOfAverageHeartRate);
            final double _tmpCaloriesBurnt;
            _tmpCaloriesBurnt = _cursor.getDouble(_cursorIndexOfCaloriesBurnt);
            final double _tmpTotalCalorieBurned;
            _tmpTotalCalorieBurned = _cursor.getDouble(_cursorIndexOfTotalCalorieBurned);
            final boolean _tmpIsSent;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
            _tmpIsSent = _tmp_1 != 0;
            final double _tmpCurrentHeartRateOfMyMaxHeartRateInPercent;
            _tmpCurrentHeartRateOfMyMaxHeartRateInPercent = _cursor.getDouble(_cursorIndexOfCurrentHeartRateOfMyMaxHeartRateInPercent);
            final double _tmpMaxHeartRateOfMyMaxHeartBeatInPercent;
            _tmpMaxHeartRateOfMyMaxHeartBeatInPercent = _cursor.getDouble(_cursorIndexOfMaxHeartRateOfMyMaxHeartBeatInPercent);
            final double _tmpMinHeartRateOfMyMaxHeartBeatInPercent;
            _tmpMinHeartRateOfMyMaxHeartBeatInPercent = _cursor.getDouble(_cursorIndexOfMinHeartRateOfMyMaxHeartBeatInPercent);
            final double _tmpSumOfMaxHeartRates;
            _tmpSumOfMaxHeartRates = _cursor.getDouble(_cursorIndexOfSumOfMaxHeartRates);
            _result = new Workout(_tmpRecievedAt,_tmpActivity_id,_tmpUser_id,_tmpUser_activity_session_id,_tmpActualHeartBeat,_tmpCurrent_heart_rate,_tmpMaxHeartRate,_tmpMinHeartRate,_tmpSumOfHeartRate,_tmpSecondsElapsed,_tmpAverage_heart_rate,_tmpCaloriesBurnt,_tmpTotalCalorieBurned,_tmpIsSent,_tmpCurrentHeartRateOfMyMaxHeartRateInPercent,_tmpMaxHeartRateOfMyMaxHeartBeatInPercent,_tmpMinHeartRateOfMyMaxHeartBeatInPercent,_tmpSumOfMaxHeartRates);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs only once, so the pooled statement is released right after it, unlike
          // the LiveData queries above.
          _statement.release();
        }
      }
    }, p1);
  }

  @Override
  public List<Workout> getPendingWorkoutsToSync(final String activityId) {
    final String _sql = "SELECT * FROM ongoingWorkout WHERE activity_id LIKE ? AND isSent = 0 ORDER BY recievedAt ASC LIMIT 50";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (activityId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityId);
    }
    // The guard runs after binding but before the query, so a misplaced call fails before any
    // cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecievedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "recievedAt");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserActivitySessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_activity_session_id");
      final int _cursorIndexOfActualHeartBeat = CursorUtil.getColumnIndexOrThrow(_cursor, "isActualHeartBeat");
      final int _cursorIndexOfCurrentHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "current_heart_rate");
      final int _cursorIndexOfMaxHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHeartRate");
      final int _cursorIndexOfMinHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "minHeartRate");
      final int _cursorIndexOfSumOfHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "sumOfHeartRate");
      final int _cursorIndexOfSecondsElapsed = CursorUtil.getColumnIndexOrThrow(_cursor, "secondsElapsed");
      final int _cursorIndexOfAverageHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "average_heart_rate");
      final int _cursorIndexOfCaloriesBurnt = CursorUtil.getColumnIndexOrThrow(_cursor, "caloriesBurnt");
      final int _cursorIndexOfTotalCalorieBurned = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCalorieBurned");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfCurrentHeartRateOfMyMaxHeartRateInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "currentHeartRateOfMyMaxHeartRateInPercent");
      final int _cursorIndexOfMaxHeartRateOfMyMaxHeartBeatInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHeartRateOfMyMaxHeartBeatInPercent");
      final int _cursorIndexOfMinHeartRateOfMyMaxHeartBeatInPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "minHeartRateOfMyMaxHeartBeatInPercent");
      final int _cursorIndexOfSumOfMaxHeartRates = CursorUtil.getColumnIndexOrThrow(_cursor, "sumOfMaxHeartRates");
      // getCount is at most 50 because of the LIMIT, so the list is sized exactly and never grows.
      final List<Workout> _result = new ArrayList<Workout>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Workout _item;
        final long _tmpRecievedAt;
        _tmpRecievedAt = _cursor.getLong(_cursorIndexOfRecievedAt);
        final String _tmpActivity_id;
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _tmpActivity_id = null;
        } else {
          _tmpActivity_id = _cursor.getString(_cursorIndexOfActivityId);
        }
        final String _tmpUser_id;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpUser_activity_session_id;
        if (_cursor.isNull(_cursorIndexOfUserActivitySessionId)) {
          _tmpUser_activity_session_id = null;
        } else {
          _tmpUser_activity_session_id = _cursor.getString(_cursorIndexOfUserActivitySessionId);
        }
        final boolean _tmpActualHeartBeat;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActualHeartBeat);
        _tmpActualHeartBeat = _tmp != 0;
        final int _tmpCurrent_heart_rate;
        _tmpCurrent_heart_rate = _cursor.getInt(_cursorIndexOfCurrentHeartRate);
        final int _tmpMaxHeartRate;
        _tmpMaxHeartRate = _cursor.getInt(_cursorIndexOfMaxHeartRate);
        final int _tmpMinHeartRate;
        _tmpMinHeartRate = _cursor.getInt(_cursorIndexOfMinHeartRate);
        final long _tmpSumOfHeartRate;
        _tmpSumOfHeartRate = _cursor.getLong(_cursorIndexOfSumOfHeartRate);
        final int _tmpSecondsElapsed;
        _tmpSecondsElapsed = _cursor.getInt(_cursorIndexOfSecondsElapsed);
        final double _tmpAverage_heart_rate;
        _tmpAverage_heart_rate = _cursor.getDouble(_cursorIndexOfAverageHeartRate);
        final double _tmpCaloriesBurnt;
        _tmpCaloriesBurnt = _cursor.getDouble(_cursorIndexOfCaloriesBurnt);
        final double _tmpTotalCalorieBurned;
        _tmpTotalCalorieBurned = _cursor.getDouble(_cursorIndexOfTotalCalorieBurned);
        final boolean _tmpIsSent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
        _tmpIsSent = _tmp_1 != 0;
        final double _tmpCurrentHeartRateOfMyMaxHeartRateInPercent;
        _tmpCurrentHeartRateOfMyMaxHeartRateInPercent = _cursor.getDouble(_cursorIndexOfCurrentHeartRateOfMyMaxHeartRateInPercent);
        final double _tmpMaxHeartRateOfMyMaxHeartBeatInPercent;
        _tmpMaxHeartRateOfMyMaxHeartBeatInPercent = _cursor.getDouble(_cursorIndexOfMaxHeartRateOfMyMaxHeartBeatInPercent);
        final double _tmpMinHeartRateOfMyMaxHeartBeatInPercent;
        _tmpMinHeartRateOfMyMaxHeartBeatInPercent = _cursor.getDouble(_cursorIndexOfMinHeartRateOfMyMaxHeartBeatInPercent);
        final double _tmpSumOfMaxHeartRates;
        _tmpSumOfMaxHeartRates = _cursor.getDouble(_cursorIndexOfSumOfMaxHeartRates);
        _item = new Workout(_tmpRecievedAt,_tmpActivity_id,_tmpUser_id,_tmpUser_activity_session_id,_tmpActualHeartBeat,_tmpCurrent_heart_rate,_tmpMaxHeartRate,_tmpMinHeartRate,_tmpSumOfHeartRate,_tmpSecondsElapsed,_tmpAverage_heart_rate,_tmpCaloriesBurnt,_tmpTotalCalorieBurned,_tmpIsSent,_tmpCurrentHeartRateOfMyMaxHeartRateInPercent,_tmpMaxHeartRateOfMyMaxHeartBeatInPercent,_tmpMinHeartRateOfMyMaxHeartBeatInPercent,_tmpSumOfMaxHeartRates);
        // Rows are added in cursor order, so the list keeps the ascending recievedAt order set by
        // the query.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the pooled statement are freed in finally, so an exception during
      // mapping does not leak either.
      _statement.release();
    }
  }

  // Returns an empty list because every column maps directly to a long, int, double, boolean or
  // String, so no type converter class is needed to build this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
