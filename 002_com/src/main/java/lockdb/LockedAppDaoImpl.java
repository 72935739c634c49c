package lockdb;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * LockedAppDao in the form Room's processor generates (LockerDatabase_Impl names it LockedAppDaoImpl).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LockedAppDaoImpl implements LockedAppDao {
  private final RoomDatabase __db;

  public LockedAppDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<LockedAppEntity> getLockedApps() {
    final String _sql = "SELECT * FROM locked_app";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final List<LockedAppEntity> _result = new ArrayList<LockedAppEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LockedAppEntity _item;
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item = new LockedAppEntity(_tmpPackageName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
