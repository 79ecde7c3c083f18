/*
 * Stores and reads paired devices in a Room table with address, name, device_type and added_on
 * columns. Writes run inside a transaction that commits only if the statement finished, and
 * bindDevice fills the first three columns for both insert and update. Reads all go through read,
 * which turns cursor rows into PairedDevice objects. The LiveData queries re-run whenever the
 * table changes, while the synchronous and suspending forms run once and release their statement
 * right away.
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

import com.dranorex.fitness.data.entity.companiondevice.PairedDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Room access to the paired_devices_table, one row per device address. added_on is the time the
 * row was written, so the newest pairing comes first.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PairedDevicesDao_Impl implements PairedDevicesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PairedDevice> __insertionAdapterOfPairedDevice;

  private final EntityDeletionOrUpdateAdapter<PairedDevice> __updateAdapterOfPairedDevice;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PairedDevicesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPairedDevice = new EntityInsertionAdapter<PairedDevice>(__db) {
      @Override
      public String createQuery() {
        // On a conflict with an existing row the old row is replaced, and bind stamps added_on
        // with the current time, so pairing a known device again moves it to the front of the
        // newest-first list.
        return "INSERT OR REPLACE INTO `paired_devices_table` (`address`,`name`,`device_type`,`added_on`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PairedDevice value) {
        bindDevice(stmt, value);
        stmt.bindLong(4, System.currentTimeMillis());
      }
    };
    this.__updateAdapterOfPairedDevice = new EntityDeletionOrUpdateAdapter<PairedDevice>(__db) {
      @Override
      public String createQuery() {
        // Only address, name and device_type change; added_on keeps the time of the last insert,
        // so an update does not reorder the list.
        return "UPDATE OR ABORT `paired_devices_table` SET `address` = ?,`name` = ?,`device_type` = ? WHERE `address` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PairedDevice value) {
        bindDevice(stmt, value);
        // The WHERE matches on the device's own address, so the row is found by the address being
        // written back.
        stmt.bindString(4, value.getDeviceAddress());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM paired_devices_table WHERE address = ?";
      }
    };
  }

  // Binds columns 1 to 3 in table order; a null name or device type is stored as SQL NULL, and
  // device type is unboxed to a long.
  private static void bindDevice(SupportSQLiteStatement stmt, PairedDevice value) {
    stmt.bindString(1, value.getDeviceAddress());
    if (value.getDeviceName() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getDeviceName());
    }
    if (value.getDeviceType() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindLong(3, value.getDeviceType());
    }
  }

  @Override
  public void insert(final PairedDevice device) {
    // Room's guard: blocking DAO calls throw when made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPairedDevice.insert(device);
      // If the insert throws, this is skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final PairedDevice device) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, 0 when no row has that address.
      _total += __updateAdapterOfPairedDevice.handle(device);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String address) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired per call and released in finally so later deletes can reuse
    // it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // In SQL, address = NULL matches no row, so a null address deletes nothing.
    if (address == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, address);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  private static RoomSQLiteQuery byAddress(final String address) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM paired_devices_table WHERE address = ?", 1);
    if (address == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, address);
    }
    return _statement;
  }

  private static RoomSQLiteQuery allNewestFirst() {
    return RoomSQLiteQuery.acquire("SELECT * FROM paired_devices_table ORDER BY added_on DESC", 0);
  }

  private List<PairedDevice> read(final RoomSQLiteQuery _statement, final CancellationSignal _signal) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, _signal);
    try {
      // Column indexes are looked up by name once, before the loop, and the list is sized to the
      // row count.
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final List<PairedDevice> _result = new ArrayList<PairedDevice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // device_type stays null when the column is NULL instead of reading as 0.
        final Integer _tmpDeviceType = _cursor.isNull(_cursorIndexOfDeviceType) ? null : _cursor.getInt(_cursorIndexOfDeviceType);
        _result.add(new PairedDevice(_cursor.getString(_cursorIndexOfAddress), _cursor.getString(_cursorIndexOfName), _tmpDeviceType));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public LiveData<PairedDevice> getDeviceByAddress(final String address) {
    final RoomSQLiteQuery _statement = byAddress(address);
    // The query re-runs on each change to paired_devices_table; the statement is reused across
    // runs, so it is released only when the callable is finalized.
    return __db.getInvalidationTracker().createLiveData(new String[]{"paired_devices_table"}, false, new Callable<PairedDevice>() {
      @Override
      public PairedDevice call() throws Exception {
        final List<PairedDevice> _rows = read(_statement, null);
        // No match yields null; otherwise the first row.
        return _rows.isEmpty() ? null : _rows.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public PairedDevice getDeviceByAddressSynchronously(final String address) {
    final RoomSQLiteQuery _statement = byAddress(address);
    __db.assertNotSuspendingTransaction();
    try {
      final List<PairedDevice> _rows = read(_statement, null);
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PairedDevice>> getAllPairedDevices() {
    final RoomSQLiteQuery _statement = allNewestFirst();
    return __db.getInvalidationTracker().createLiveData(new String[]{"paired_devices_table"}, false, new Callable<List<PairedDevice>>() {
      @Override
      public List<PairedDevice> call() throws Exception {
        return read(_statement, null);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllPairedDeviceslist(final Continuation<? super List<PairedDevice>> continuation) {
    final RoomSQLiteQuery _statement = allNewestFirst();
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the query outside a transaction; the cancellation signal lets a cancelled
    // coroutine stop the cursor query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PairedDevice>>() {
      @Override
      public List<PairedDevice> call() throws Exception {
        try {
          return read(_statement, _cancellationSignal);
        } finally {
          // The callable runs once here, so the statement can be released as soon as it finishes.
          _statement.release();
        }
      }
    }, continuation);
  }

  public static List<Class<?>> getRequiredConverters() {
    // All columns map to String and Integer directly, so no type converters are needed.
    return Collections.emptyList();
  }
}
