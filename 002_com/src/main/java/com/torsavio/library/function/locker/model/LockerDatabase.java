/*
 * Room database declaration with two entity tables, locked apps and patterns, at schema version 1
 * with no exported schema. The generated subclass supplies the two DAO getters.
 */
package com.torsavio.library.function.locker.model;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import kotlin.Metadata;

import lockdb.LockedAppDao;
import lockdb.LockedAppEntity;
import lockdb.PatternDao;
import lockdb.PatternEntity;

@Database(
        entities = {LockedAppEntity.class, PatternEntity.class},
        version = 1,
        exportSchema = false
)
@Metadata
public abstract class LockerDatabase extends RoomDatabase {
    public abstract LockedAppDao getLockedAppsDao();

    public abstract PatternDao getPatternDao();
}
