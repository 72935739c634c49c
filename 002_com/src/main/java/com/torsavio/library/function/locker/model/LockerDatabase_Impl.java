/*
 * Room's implementation of the locker database. It creates, validates and clears the locked_app
 * and pattern tables and hands out one lazily created DAO per table. createOpenHelper wires a
 * RoomOpenHelper delegate into the configured SQLite helper factory. Opening a database stores it
 * and starts invalidation tracking, and a schema check compares each table against its expected
 * columns. Table deletes run in one transaction, and the DAO getters share the instance lock for
 * their one-time creation.
 */
package com.torsavio.library.function.locker.model;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lockdb.LockedAppDao;
import lockdb.LockedAppDaoImpl;
import lockdb.PatternDao;
import lockdb.PatternDaoImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LockerDatabase_Impl extends LockerDatabase {
  // Volatile so the unlocked first read in getLockedAppsDao sees a fully built DAO published by
  // another thread.
  private volatile LockedAppDao _lockedAppsDao;

  private volatile PatternDao _patternDao;

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes and the VACUUM below block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all; without setTransactionSuccessful,
      // endTransaction rolls them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `locked_app`");
      _db.execSQL("DELETE FROM `pattern`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, so the write-ahead log is folded into the main file
      // before any VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped if an outer transaction is still
      // open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both table names are registered so that writes to either one notify observers tied to that
    // table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "locked_app","pattern");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, matching the @Database declaration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `locked_app` (`packageName` TEXT NOT NULL, PRIMARY KEY(`packageName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pattern` (`pattern_metadata` TEXT NOT NULL, PRIMARY KEY(`pattern_metadata`))");
        // The hash written here is the same string passed as the first hash below, which lets Room
        // check on open that the stored schema matches this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'abc40aadca9789fa032ad9df288e6663')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // After the drops, each registered callback is told a destructive migration happened, in
        // registration order.
        _db.execSQL("DROP TABLE IF EXISTS `locked_app`");
        _db.execSQL("DROP TABLE IF EXISTS `pattern`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be stored before tracker initialisation and before the callbacks,
        // which may query it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text-search sync triggers before any migration step changes tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected shape of locked_app is a single non-null TEXT primary key column,
        // packageName, with no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsLockedApp = new HashMap<String, TableInfo.Column>(1);
        _columnsLockedApp.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLockedApp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLockedApp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLockedApp = new TableInfo("locked_app", _columnsLockedApp, _foreignKeysLockedApp, _indicesLockedApp);
        final TableInfo _existingLockedApp = TableInfo.read(_db, "locked_app");
        // Any difference from the table read off disk fails validation with both descriptions, so
        // a schema mismatch is reported instead of reading bad rows.
        if (! _infoLockedApp.equals(_existingLockedApp)) {
          return new RoomOpenHelper.ValidationResult(false, "locked_app(com.torsavio.library.function.locker.model.LockedAppEntity).\n"
                  + " Expected:\n" + _infoLockedApp + "\n"
                  + " Found:\n" + _existingLockedApp);
        }
        final HashMap<String, TableInfo.Column> _columnsPattern = new HashMap<String, TableInfo.Column>(1);
        _columnsPattern.put("pattern_metadata", new TableInfo.Column("pattern_metadata", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPattern = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPattern = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPattern = new TableInfo("pattern", _columnsPattern, _foreignKeysPattern, _indicesPattern);
        final TableInfo _existingPattern = TableInfo.read(_db, "pattern");
        // The pattern table is checked only after locked_app has passed; the first mismatch found
        // is the only one reported.
        if (! _infoPattern.equals(_existingPattern)) {
          return new RoomOpenHelper.ValidationResult(false, "pattern(com.torsavio.library.function.locker.model.PatternEntity).\n"
                  + " Expected:\n" + _infoPattern + "\n"
                  + " Found:\n" + _existingPattern);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "abc40aadca9789fa032ad9df288e6663", "ce9c736b2606edf9889e3956008a4afe");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Uses whatever helper factory the configuration carries, so the storage backend is chosen by
    // the builder, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so moving off version 1 relies on migrations or fallbacks
    // set elsewhere.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO implementation reports its own converter needs for Room to check against those
    // registered.
    _typeConvertersMap.put(LockedAppDao.class, LockedAppDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PatternDao.class, PatternDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public LockedAppDao getLockedAppsDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the locked
    // re-check stops two threads from both creating one.
    if (_lockedAppsDao != null) {
      return _lockedAppsDao;
    } else {
      synchronized(this) {
        if(_lockedAppsDao == null) {
          _lockedAppsDao = new LockedAppDaoImpl(this);
        }
        return _lockedAppsDao;
      }
    }
  }

  @Override
  public PatternDao getPatternDao() {
    // Same double-checked locking as getLockedAppsDao, using the same monitor.
    if (_patternDao != null) {
      return _patternDao;
    } else {
      synchronized(this) {
        if(_patternDao == null) {
          _patternDao = new PatternDaoImpl(this);
        }
        return _patternDao;
      }
    }
  }
}
