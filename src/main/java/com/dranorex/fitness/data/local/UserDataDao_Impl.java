/*
 * Stores a user profile in the SQLite table `user` through Room, with one insert-or-replace, one
 * update matched on user_id, one delete of every row, and two reads of the first row: one as
 * observable LiveData and one as a Kotlin suspending call. The constructor wires three reusable
 * write statements to the shared RoomDatabase. Each blocking write wraps its statement in a
 * transaction, so an exception rolls the write back. Both reads run the same SELECT and map cursor
 * columns by name into a UserData. They turn integer columns back into nullable Booleans and
 * rebuild the gyms text into a Studio list through the same GymLinkedConverter that the writes use
 * to flatten it.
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

import com.dranorex.fitness.data.converter.GymLinkedConverter;
import com.dranorex.fitness.data.entity.UserData;
import com.dranorex.fitness.data.entity.studio.Studio;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * The three statement objects built in the constructor are kept in fields and reused on every
 * call, so one instance per database keeps their compiled SQL between calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDataDao_Impl implements UserDataDao {
  // Every statement, transaction, invalidation tracker and query in this class runs against this
  // database, and the constructor ties each adapter to it.
  private final RoomDatabase __db;

  // Writes a whole UserData row with INSERT OR REPLACE. A row that clashes with an existing one on
  // a primary key or unique constraint replaces that row instead of making the insert fail.
  private final EntityInsertionAdapter<UserData> __insertionAdapterOfUserData;

  // Rewrites every column of the row whose user_id equals the entity's own user_id. Only update
  // uses it.
  private final EntityDeletionOrUpdateAdapter<UserData> __updateAdapterOfUserData;

  // Shared DELETE statement. acquire hands out the compiled statement and release returns it, so
  // later delete calls reuse it instead of compiling the SQL again.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // One converter instance serves both directions. Writes flatten gyms to a string with
  // fromOptionValuesList and reads rebuild it with toOptionValuesList, so the two must stay
  // inverse for a stored list to come back equal.
  private final GymLinkedConverter __gymLinkedConverter = new GymLinkedConverter();

  // Only wires SQL text and binding logic to the database. No query runs here, so building this
  // object touches no table.
  public UserDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserData = new EntityInsertionAdapter<UserData>(__db) {
      @Override
      public String createQuery() {
        // 28 columns and 28 placeholders. bind below must fill positions 1 through 28 in exactly
        // this column order, so adding or reordering a column means changing this list, the
        // placeholder count and the bind indexes together.
        return "INSERT OR REPLACE INTO `user` (`maxHeartRate`,`user_id`,`first_name`,`last_name`,`email`,`password`,`dob`,`facebook_id`,`gender`,`height_unit`,`height_value`,`weight_unit`,`weight_value`,`profile_pic_original`,`profile_pic_thumb`,`member_profile_step`,`sensor_added`,`has_skipped_membership_code`,`has_skipped_link_facebook`,`is_profile_public`,`created_at`,`updated_at`,`total_calories_burnt`,`total_activities_as_member`,`access_token`,`participant_video_visibility`,`is_email_verified`,`gyms`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one UserData into the statement. Each nullable field is tested first and null
      // fields go through bindNull, since bindString and bindDouble take a value, not a missing
      // one.
      @Override
      public void bind(SupportSQLiteStatement stmt, UserData value) {
        // maxHeartRate is bound directly with no null test, the only column written this way. The
        // reads likewise set it after construction instead of passing it to the constructor.
        stmt.bindDouble(1, value.getMaxHeartRate());
        if (value.getUser_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUser_id());
        }
        if (value.getFirst_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirst_name());
        }
        if (value.getLast_name() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLast_name());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPassword());
        }
        if (value.getDob() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDob());
        }
        if (value.getFacebook_id() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFacebook_id());
        }
        if (value.getGender() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGender());
        }
        if (value.getHeight_unit() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getHeight_unit());
        }
        // Height, weight and calories are numeric objects bound with bindDouble. A stored 72.5
        // comes back from getDouble as 72.5, while the matching unit columns stay separate
        // strings.
        if (value.getHeight_value() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getHeight_value());
        }
        if (value.getWeight_unit() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getWeight_unit());
        }
        if (value.getWeight_value() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getWeight_value());
        }
        if (value.getProfile_pic_original() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getProfile_pic_original());
        }
        if (value.getProfile_pic_thumb() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getProfile_pic_thumb());
        }
        if (value.getMember_profile_step() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMember_profile_step());
        }
        // Nullable Booleans are stored as integers in three states: true becomes 1, false becomes
        // 0 and null stays NULL. The reads reverse this, and the same pattern repeats for the
        // other four flag columns.
        final Integer _tmp;
        if (value.getSensor_added() == null) {
          _tmp = null;
        } else {
          // The getter is called twice, once for the null test and once for the value, so it has
          // to return the same value on both calls.
          _tmp = value.getSensor_added() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp);
        }
        final Integer _tmp_1;
        if (value.getHas_skipped_membership_code() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getHas_skipped_membership_code() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getHas_skipped_link_facebook() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getHas_skipped_link_facebook() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_2);
        }
        final Integer _tmp_3;
        if (value.is_profile_public() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.is_profile_public() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_3);
        }
        // Timestamps are stored as the exact strings the entity holds. No date parsing or
        // formatting happens in this class, so their format is whatever the caller put in.
        if (value.getCreated_at() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCreated_at());
        }
        if (value.getUpdated_at() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getUpdated_at());
        }
        if (value.getTotal_calories_burnt() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindDouble(23, value.getTotal_calories_burnt());
        }
        // The activity count is an Integer widened to a long for bindLong. Reads narrow it back
        // with getInt.
        if (value.getTotal_activities_as_member() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getTotal_activities_as_member());
        }
        if (value.getAccess_token() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getAccess_token());
        }
        if (value.getParticipant_video_visibility() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getParticipant_video_visibility());
        }
        final Integer _tmp_4;
        if (value.is_email_verified() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.is_email_verified() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, _tmp_4);
        }
        // The converter's output decides position 28: a null string binds NULL and anything else
        // is stored as text. How an empty or null gyms list is encoded is left to the converter.
        final String _tmp_5 = __gymLinkedConverter.fromOptionValuesList(value.getGyms());
        if (_tmp_5 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_5);
        }
      }
    };
    // Binds the same 28 columns in the same order as the insert, then binds user_id again at
    // position 29 for the WHERE clause.
    this.__updateAdapterOfUserData = new EntityDeletionOrUpdateAdapter<UserData>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation undo this statement and throw. The
        // transaction in update then ends without being marked successful. user_id is also in the
        // SET list, so it is rewritten with its own value.
        return "UPDATE OR ABORT `user` SET `maxHeartRate` = ?,`user_id` = ?,`first_name` = ?,`last_name` = ?,`email` = ?,`password` = ?,`dob` = ?,`facebook_id` = ?,`gender` = ?,`height_unit` = ?,`height_value` = ?,`weight_unit` = ?,`weight_value` = ?,`profile_pic_original` = ?,`profile_pic_thumb` = ?,`member_profile_step` = ?,`sensor_added` = ?,`has_skipped_membership_code` = ?,`has_skipped_link_facebook` = ?,`is_profile_public` = ?,`created_at` = ?,`updated_at` = ?,`total_calories_burnt` = ?,`total_activities_as_member` = ?,`access_token` = ?,`participant_video_visibility` = ?,`is_email_verified` = ?,`gyms` = ? WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserData value) {
        // Positions 1 to 28 mirror the insertion adapter's bind exactly. Any change to one bind
        // method has to be repeated in the other.
        stmt.bindDouble(1, value.getMaxHeartRate());
        if (value.getUser_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUser_id());
        }
        if (value.getFirst_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirst_name());
        }
        if (value.getLast_name() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLast_name());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPassword());
        }
        if (value.getDob() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDob());
        }
        if (value.getFacebook_id() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFacebook_id());
        }
        if (value.getGender() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGender());
        }
        if (value.getHeight_unit() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getHeight_unit());
        }
        if (value.getHeight_value() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getHeight_value());
        }
        if (value.getWeight_unit() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getWeight_unit());
        }
        if (value.getWeight_value() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getWeight_value());
        }
        if (value.getProfile_pic_original() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getProfile_pic_original());
        }
        if (value.getProfile_pic_thumb() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getProfile_pic_thumb());
        }
        if (value.getMember_profile_step() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMember_profile_step());
        }
        final Integer _tmp;
        if (value.getSensor_added() == null) {
          _tmp = null;
        } else {
          _tmp = value.getSensor_added() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp);
        }
        final Integer _tmp_1;
        if (value.getHas_skipped_membership_code() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getHas_skipped_membership_code() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getHas_skipped_link_facebook() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getHas_skipped_link_facebook() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_2);
        }
        final Integer _tmp_3;
        if (value.is_profile_public() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.is_profile_public() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_3);
        }
        if (value.getCreated_at() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCreated_at());
        }
        if (value.getUpdated_at() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getUpdated_at());
        }
        if (value.getTotal_calories_burnt() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindDouble(23, value.getTotal_calories_burnt());
        }
        if (value.getTotal_activities_as_member() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getTotal_activities_as_member());
        }
        if (value.getAccess_token() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getAccess_token());
        }
        if (value.getParticipant_video_visibility() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getParticipant_video_visibility());
        }
        final Integer _tmp_4;
        if (value.is_email_verified() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.is_email_verified() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, _tmp_4);
        }
        final String _tmp_5 = __gymLinkedConverter.fromOptionValuesList(value.getGyms());
        if (_tmp_5 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_5);
        }
        // Position 29 is the WHERE key. With a null user_id it binds NULL, and because `user_id =
        // NULL` is never true in SQL, no row changes and update returns 0.
        if (value.getUser_id() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getUser_id());
        }
      }
    };
    // DELETE with no WHERE clause removes every row of the user table, which is how delete clears
    // the stored profile.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
  }

  // Writes one user inside its own transaction. If the insertion throws, setTransactionSuccessful
  // is skipped and endTransaction rolls the write back before the exception reaches the caller.
  @Override
  public void insert(UserData userData) {
    // Room throws here if the current thread is inside a suspending coroutine transaction, where
    // opening this blocking transaction is not allowed. Each write method starts with this check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Acquires the shared insert statement, binds userData through bind above, executes it and
      // releases the statement for the next call.
      __insertionAdapterOfUserData.insert(userData);
      __db.setTransactionSuccessful();
    } finally {
      // Sits in finally so the transaction is closed on success and on failure. Without it, a
      // throwing insert would leave a transaction open on the database.
      __db.endTransaction();
    }
  }

  // Returns how many rows matched the entity's user_id and were rewritten. A result of 0 means
  // nothing was stored, whether because no such row exists or because user_id is null.
  @Override
  public int update(UserData user) {
    // Starts at 0 and gets one addition. Since a failing update throws instead of returning, a 0
    // here only ever means that no row matched.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds user through the update adapter, runs the UPDATE and returns the number of
      // affected rows.
      _total +=__updateAdapterOfUserData.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  // Clears every stored user in one statement and one transaction. Running it on an already empty
  // table is not an error.
  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction opens and released in finally after endTransaction, so the
    // statement goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, but delete discards that count and
      // returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Observable read of the first user row. The invalidation tracker reruns the callable whenever
  // the user table changes, so insert, update and delete each push a fresh value to active
  // observers.
  @Override
  public LiveData<UserData> findUser() {
    // LIMIT 1 with no ORDER BY: when more than one row exists, SQLite decides which one is
    // returned.
    final String _sql = "SELECT * FROM user LIMIT 1";
    // Takes zero bind arguments. It is acquired once and kept for the life of the LiveData,
    // because the callable below can run many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only the user table. The false argument runs the callable outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<UserData>() {
      @Override
      public UserData call() throws Exception {
        // Runs the SELECT on each recomputation. The finally block below closes the cursor every
        // time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name rather than position, so the table's physical column
          // order under SELECT * does not matter. A missing column makes getColumnIndexOrThrow
          // throw instead of reading the wrong data.
          final int _cursorIndexOfMaxHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHeartRate");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "dob");
          final int _cursorIndexOfFacebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook_id");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfHeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "height_unit");
          final int _cursorIndexOfHeightValue = CursorUtil.getColumnIndexOrThrow(_cursor, "height_value");
          final int _cursorIndexOfWeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "weight_unit");
          final int _cursorIndexOfWeightValue = CursorUtil.getColumnIndexOrThrow(_cursor, "weight_value");
          final int _cursorIndexOfProfilePicOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_pic_original");
          final int _cursorIndexOfProfilePicThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_pic_thumb");
          final int _cursorIndexOfMemberProfileStep = CursorUtil.getColumnIndexOrThrow(_cursor, "member_profile_step");
          final int _cursorIndexOfSensorAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "sensor_added");
          final int _cursorIndexOfHasSkippedMembershipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "has_skipped_membership_code");
          final int _cursorIndexOfHasSkippedLinkFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "has_skipped_link_facebook");
          final int _cursorIndexOfIsProfilePublic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_profile_public");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfTotalCaloriesBurnt = CursorUtil.getColumnIndexOrThrow(_cursor, "total_calories_burnt");
          final int _cursorIndexOfTotalActivitiesAsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "total_activities_as_member");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
          final int _cursorIndexOfParticipantVideoVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "participant_video_visibility");
          final int _cursorIndexOfIsEmailVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "is_email_verified");
          final int _cursorIndexOfGyms = CursorUtil.getColumnIndexOrThrow(_cursor, "gyms");
          final UserData _result;
          // On an empty table moveToFirst returns false and the result is null, so observers
          // receive null until a user is inserted.
          if(_cursor.moveToFirst()) {
            // Every nullable column is tested with isNull before it is read, so SQL NULL becomes
            // Java null rather than a default string or number.
            final String _tmpUser_id;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUser_id = null;
            } else {
              _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpFirst_name;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirst_name = null;
            } else {
              _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLast_name;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLast_name = null;
            } else {
              _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            final String _tmpDob;
            if (_cursor.isNull(_cursorIndexOfDob)) {
              _tmpDob = null;
            } else {
              _tmpDob = _cursor.getString(_cursorIndexOfDob);
            }
            final String _tmpFacebook_id;
            if (_cursor.isNull(_cursorIndexOfFacebookId)) {
              _tmpFacebook_id = null;
            } else {
              _tmpFacebook_id = _cursor.getString(_cursorIndexOfFacebookId);
            }
            final String _tmpGender;
            if (_cursor.isNull(_cursorIndexOfGender)) {
              _tmpGender = null;
            } else {
              _tmpGender = _cursor.getString(_cursorIndexOfGender);
            }
            final String _tmpHeight_unit;
            if (_cursor.isNull(_cursorIndexOfHeightUnit)) {
              _tmpHeight_unit = null;
            } else {
              _tmpHeight_unit = _cursor.getString(_cursorIndexOfHeightUnit);
            }
            final Double _tmpHeight_value;
            if (_cursor.isNull(_cursorIndexOfHeightValue)) {
              _tmpHeight_value = null;
            } else {
              _tmpHeight_value = _cursor.getDouble(_cursorIndexOfHeightValue);
            }
            final String _tmpWeight_unit;
            if (_cursor.isNull(_cursorIndexOfWeightUnit)) {
              _tmpWeight_unit = null;
            } else {
              _tmpWeight_unit = _cursor.getString(_cursorIndexOfWeightUnit);
            }
            final Double _tmpWeight_value;
            if (_cursor.isNull(_cursorIndexOfWeightValue)) {
              _tmpWeight_value = null;
            } else {
              _tmpWeight_value = _cursor.getDouble(_cursorIndexOfWeightValue);
            }
            final String _tmpProfile_pic_original;
            if (_cursor.isNull(_cursorIndexOfProfilePicOriginal)) {
              _tmpProfile_pic_original = null;
            } else {
              _tmpProfile_pic_original = _cursor.getString(_cursorIndexOfProfilePicOriginal);
            }
            final String _tmpProfile_pic_thumb;
            if (_cursor.isNull(_cursorIndexOfProfilePicThumb)) {
              _tmpProfile_pic_thumb = null;
            } else {
              _tmpProfile_pic_thumb = _cursor.getString(_cursorIndexOfProfilePicThumb);
            }
            final String _tmpMember_profile_step;
            if (_cursor.isNull(_cursorIndexOfMemberProfileStep)) {
              _tmpMember_profile_step = null;
            } else {
              _tmpMember_profile_step = _cursor.getString(_cursorIndexOfMemberProfileStep);
            }
            // Reverses the integer encoding: NULL reads as null, 0 reads as false and any other
            // integer reads as true. A stored 1, or even 2, therefore comes back as true.
            final Boolean _tmpSensor_added;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfSensorAdded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfSensorAdded);
            }
            if (_tmp == null) {
              _tmpSensor_added = null;
            } else {
              _tmpSensor_added = _tmp != 0;
            }
            final Boolean _tmpHas_skipped_membership_code;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfHasSkippedMembershipCode)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfHasSkippedMembershipCode);
            }
            if (_tmp_1 == null) {
              _tmpHas_skipped_membership_code = null;
            } else {
              _tmpHas_skipped_membership_code = _tmp_1 != 0;
            }
            final Boolean _tmpHas_skipped_link_facebook;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHasSkippedLinkFacebook)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfHasSkippedLinkFacebook);
            }
            if (_tmp_2 == null) {
              _tmpHas_skipped_link_facebook = null;
            } else {
              _tmpHas_skipped_link_facebook = _tmp_2 != 0;
            }
            final Boolean _tmpIs_profile_public;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsProfilePublic)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsProfilePublic);
            }
            if (_tmp_3 == null) {
              _tmpIs_profile_public = null;
            } else {
              _tmpIs_profile_public = _tmp_3 != 0;
            }
            final String _tmpCreated_at;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreated_at = null;
            } else {
              _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdated_at;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdated_at = null;
            } else {
              _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            final Double _tmpTotal_calories_burnt;
            if (_cursor.isNull(_cursorIndexOfTotalCaloriesBurnt)) {
              _tmpTotal_calories_burnt = null;
            } else {
              _tmpTotal_calories_burnt = _cursor.getDouble(_cursorIndexOfTotalCaloriesBurnt);
            }
            // Written with bindLong and read back with getInt into an Integer, with NULL kept as
            // null.
            final Integer _tmpTotal_activities_as_member;
            if (_cursor.isNull(_cursorIndexOfTotalActivitiesAsMember)) {
              _tmpTotal_activities_as_member = null;
            } else {
              _tmpTotal_activities_as_member = _cursor.getInt(_cursorIndexOfTotalActivitiesAsMember);
            }
            final String _tmpAccess_token;
            if (_cursor.isNull(_cursorIndexOfAccessToken)) {
              _tmpAccess_token = null;
            } else {
              _tmpAccess_token = _cursor.getString(_cursorIndexOfAccessToken);
            }
            final String _tmpParticipant_video_visibility;
            if (_cursor.isNull(_cursorIndexOfParticipantVideoVisibility)) {
              _tmpParticipant_video_visibility = null;
            } else {
              _tmpParticipant_video_visibility = _cursor.getString(_cursorIndexOfParticipantVideoVisibility);
            }
            final Boolean _tmpIs_email_verified;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsEmailVerified)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsEmailVerified);
            }
            if (_tmp_4 == null) {
              _tmpIs_email_verified = null;
            } else {
              _tmpIs_email_verified = _tmp_4 != 0;
            }
            // A NULL gyms column hands a null string to toOptionValuesList. Whether that yields
            // null or an empty list depends on the converter.
            final List<Studio> _tmpGyms;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfGyms)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfGyms);
            }
            _tmpGyms = __gymLinkedConverter.toOptionValuesList(_tmp_5);
            // Passes 27 values in the entity constructor's parameter order, leaving out only
            // maxHeartRate. Reordering UserData's constructor parameters needs the same change
            // here and in getUserData.
            _result = new UserData(_tmpUser_id,_tmpFirst_name,_tmpLast_name,_tmpEmail,_tmpPassword,_tmpDob,_tmpFacebook_id,_tmpGender,_tmpHeight_unit,_tmpHeight_value,_tmpWeight_unit,_tmpWeight_value,_tmpProfile_pic_original,_tmpProfile_pic_thumb,_tmpMember_profile_step,_tmpSensor_added,_tmpHas_skipped_membership_code,_tmpHas_skipped_link_facebook,_tmpIs_profile_public,_tmpCreated_at,_tmpUpdated_at,_tmpTotal_calories_burnt,_tmpTotal_activities_as_member,_tmpAccess_token,_tmpParticipant_video_visibility,_tmpIs_email_verified,_tmpGyms);
            // maxHeartRate is not a constructor parameter, so it is set afterwards through its
            // setter. It is read with getDouble without an isNull test.
            _result.setMaxHeartRate(_cursor.getDouble(_cursorIndexOfMaxHeartRate));
          } else {
            // Reached only when the cursor has no row, which is the empty-table case.
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor on every path, including when a column lookup throws before any row
          // is read.
          _cursor.close();
        }
      }

      // Releases the shared query only when the callable is finalized, after the LiveData holding
      // it can no longer run it. Releasing it after each run would break later recomputations.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot suspending read of the same first row as findUser, resumed through continuation with
  // a UserData, or with null on an empty table. The Object return and the Continuation parameter
  // are how a Kotlin suspend function appears from Java.
  @Override
  public Object getUserData(Continuation<? super UserData> continuation) {
    final String _sql = "SELECT * FROM user LIMIT 1";
    // Unlike findUser, this query is used for a single run and is released in the finally block
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // CoroutinesRoom.execute receives this signal and cancels it when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument means no transaction wraps the read. Room runs the callable off the
    // caller's thread and resumes the coroutine with its result or exception.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserData>() {
      @Override
      public UserData call() throws Exception {
        // The mapping below matches findUser's callable column for column, so a schema change has
        // to update both bodies in step.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMaxHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHeartRate");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "dob");
          final int _cursorIndexOfFacebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook_id");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfHeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "height_unit");
          final int _cursorIndexOfHeightValue = CursorUtil.getColumnIndexOrThrow(_cursor, "height_value");
          final int _cursorIndexOfWeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "weight_unit");
          final int _cursorIndexOfWeightValue = CursorUtil.getColumnIndexOrThrow(_cursor, "weight_value");
          final int _cursorIndexOfProfilePicOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_pic_original");
          final int _cursorIndexOfProfilePicThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_pic_thumb");
          final int _cursorIndexOfMemberProfileStep = CursorUtil.getColumnIndexOrThrow(_cursor, "member_profile_step");
          final int _cursorIndexOfSensorAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "sensor_added");
          final int _cursorIndexOfHasSkippedMembershipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "has_skipped_membership_code");
          final int _cursorIndexOfHasSkippedLinkFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "has_skipped_link_facebook");
          final int _cursorIndexOfIsProfilePublic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_profile_public");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfTotalCaloriesBurnt = CursorUtil.getColumnIndexOrThrow(_cursor, "total_calories_burnt");
          final int _cursorIndexOfTotalActivitiesAsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "total_activities_as_member");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
          final int _cursorIndexOfParticipantVideoVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "participant_video_visibility");
          final int _cursorIndexOfIsEmailVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "is_email_verified");
          final int _cursorIndexOfGyms = CursorUtil.getColumnIndexOrThrow(_cursor, "gyms");
          final UserData _result;
          // Same empty-table rule as findUser: no first row means the coroutine resumes with null.
          if(_cursor.moveToFirst()) {
            final String _tmpUser_id;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUser_id = null;
            } else {
              _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpFirst_name;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirst_name = null;
            } else {
              _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLast_name;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLast_name = null;
            } else {
              _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            final String _tmpDob;
            if (_cursor.isNull(_cursorIndexOfDob)) {
              _tmpDob = null;
            } else {
              _tmpDob = _cursor.getString(_cursorIndexOfDob);
            }
            final String _tmpFacebook_id;
            if (_cursor.isNull(_cursorIndexOfFacebookId)) {
              _tmpFacebook_id = null;
            } else {
              _tmpFacebook_id = _cursor.getString(_cursorIndexOfFacebookId);
            }
            final String _tmpGender;
            if (_cursor.isNull(_cursorIndexOfGender)) {
              _tmpGender = null;
            } else {
              _tmpGender = _cursor.getString(_cursorIndexOfGender);
            }
            final String _tmpHeight_unit;
            if (_cursor.isNull(_cursorIndexOfHeightUnit)) {
              _tmpHeight_unit = null;
            } else {
              _tmpHeight_unit = _cursor.getString(_cursorIndexOfHeightUnit);
            }
            final Double _tmpHeight_value;
            if (_cursor.isNull(_cursorIndexOfHeightValue)) {
              _tmpHeight_value = null;
            } else {
              _tmpHeight_value = _cursor.getDouble(_cursorIndexOfHeightValue);
            }
            final String _tmpWeight_unit;
            if (_cursor.isNull(_cursorIndexOfWeightUnit)) {
              _tmpWeight_unit = null;
            } else {
              _tmpWeight_unit = _cursor.getString(_cursorIndexOfWeightUnit);
            }
            final Double _tmpWeight_value;
            if (_cursor.isNull(_cursorIndexOfWeightValue)) {
              _tmpWeight_value = null;
            } else {
              _tmpWeight_value = _cursor.getDouble(_cursorIndexOfWeightValue);
            }
            final String _tmpProfile_pic_original;
            if (_cursor.isNull(_cursorIndexOfProfilePicOriginal)) {
              _tmpProfile_pic_original = null;
            } else {
              _tmpProfile_pic_original = _cursor.getString(_cursorIndexOfProfilePicOriginal);
            }
            final String _tmpProfile_pic_thumb;
            if (_cursor.isNull(_cursorIndexOfProfilePicThumb)) {
              _tmpProfile_pic_thumb = null;
            } else {
              _tmpProfile_pic_thumb = _cursor.getString(_cursorIndexOfProfilePicThumb);
            }
            final String _tmpMember_profile_step;
            if (_cursor.isNull(_cursorIndexOfMemberProfileStep)) {
              _tmpMember_profile_step = null;
            } else {
              _tmpMember_profile_step = _cursor.getString(_cursorIndexOfMemberProfileStep);
            }
            // Same three-state decoding as findUser: NULL becomes null, 0 becomes false and any
            // other integer becomes true.
            final Boolean _tmpSensor_added;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfSensorAdded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfSensorAdded);
            }
            if (_tmp == null) {
              _tmpSensor_added = null;
            } else {
              _tmpSensor_added = _tmp != 0;
            }
            final Boolean _tmpHas_skipped_membership_code;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfHasSkippedMembershipCode)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfHasSkippedMembershipCode);
            }
            if (_tmp_1 == null) {
              _tmpHas_skipped_membership_code = null;
            } else {
              _tmpHas_skipped_membership_code = _tmp_1 != 0;
            }
            final Boolean _tmpHas_skipped_link_facebook;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHasSkippedLinkFacebook)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfHasSkippedLinkFacebook);
            }
            if (_tmp_2 == null) {
              _tmpHas_skipped_link_facebook = null;
            } else {
              _tmpHas_skipped_link_facebook = _tmp_2 != 0;
            }
            final Boolean _tmpIs_profile_public;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsProfilePublic)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsProfilePublic);
            }
            if (_tmp_3 == null) {
              _tmpIs_profile_public = null;
            } else {
              _tmpIs_profile_public = _tmp_3 != 0;
            }
            final String _tmpCreated_at;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreated_at = null;
            } else {
              _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdated_at;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdated_at = null;
            } else {
              _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            final Double _tmpTotal_calories_burnt;
            if (_cursor.isNull(_cursorIndexOfTotalCaloriesBurnt)) {
              _tmpTotal_calories_burnt = null;
            } else {
              _tmpTotal_calories_burnt = _cursor.getDouble(_cursorIndexOfTotalCaloriesBurnt);
            }
            final Integer _tmpTotal_activities_as_member;
            if (_cursor.isNull(_cursorIndexOfTotalActivitiesAsMember)) {
              _tmpTotal_activities_as_member = null;
            } else {
              _tmpTotal_activities_as_member = _cursor.getInt(_cursorIndexOfTotalActivitiesAsMember);
            }
            final String _tmpAccess_token;
            if (_cursor.isNull(_cursorIndexOfAccessToken)) {
              _tmpAccess_token = null;
            } else {
              _tmpAccess_token = _cursor.getString(_cursorIndexOfAccessToken);
            }
            final String _tmpParticipant_video_visibility;
            if (_cursor.isNull(_cursorIndexOfParticipantVideoVisibility)) {
              _tmpParticipant_video_visibility = null;
            } else {
              _tmpParticipant_video_visibility = _cursor.getString(_cursorIndexOfParticipantVideoVisibility);
            }
            final Boolean _tmpIs_email_verified;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsEmailVerified)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsEmailVerified);
            }
            if (_tmp_4 == null) {
              _tmpIs_email_verified = null;
            } else {
              _tmpIs_email_verified = _tmp_4 != 0;
            }
            final List<Studio> _tmpGyms;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfGyms)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfGyms);
            }
            // Rebuilds the Studio list with the same converter instance the writes use to flatten
            // it.
            _tmpGyms = __gymLinkedConverter.toOptionValuesList(_tmp_5);
            _result = new UserData(_tmpUser_id,_tmpFirst_name,_tmpLast_name,_tmpEmail,_tmpPassword,_tmpDob,_tmpFacebook_id,_tmpGender,_tmpHeight_unit,_tmpHeight_value,_tmpWeight_unit,_tmpWeight_value,_tmpProfile_pic_original,_tmpProfile_pic_thumb,_tmpMember_profile_step,_tmpSensor_added,_tmpHas_skipped_membership_code,_tmpHas_skipped_link_facebook,_tmpIs_profile_public,_tmpCreated_at,_tmpUpdated_at,_tmpTotal_calories_burnt,_tmpTotal_activities_as_member,_tmpAccess_token,_tmpParticipant_video_visibility,_tmpIs_email_verified,_tmpGyms);
            // Set after construction, as in findUser, because the constructor does not take
            // maxHeartRate.
            _result.setMaxHeartRate(_cursor.getDouble(_cursorIndexOfMaxHeartRate));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed first and the statement released after it, on both normal return
          // and exception.
          _cursor.close();
          // Released right after its single use, unlike findUser, whose statement lives as long as
          // its LiveData.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Lists converter classes the database must supply to this object. GymLinkedConverter is created
  // directly in a field, so nothing needs to be supplied.
  public static List<Class<?>> getRequiredConverters() {
    // Collections.emptyList returns an immutable list, so callers cannot add entries to it.
    return Collections.emptyList();
  }
}
