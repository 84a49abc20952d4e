/*
 * Creates and opens the SQLite store that holds a single table, FL_User, and hands out one lazily
 * created DAO for it. createOpenHelper wraps a RoomOpenHelper delegate that handles the database
 * lifecycle. On first creation the delegate builds the table and the identity row in
 * room_master_table. When the schema must be checked, it compares the table on disk with an
 * expected column map. On open, it stores the database, starts the invalidation tracker and calls
 * the registered callbacks. The tracker watches FL_User so DAO queries can learn when that table
 * changes, and clearAllTables empties it inside a transaction before checkpointing and vacuuming
 * the file.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.DBUtil
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import dao.LocationDao
import dao.LocationDaoImpl
import java.util.Objects

class LocationDatabase_Impl : LocationDatabase() {
    @Volatile
    @JvmField
    var locationDao: LocationDaoImpl? = null

    /**
     * There are no shadow tables and no views, so both maps are empty and FL_User is the only
     * table whose changes observers can subscribe to.
     */
    public override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap = HashMap<String, String>(0)
        val _viewTables = HashMap<String, Set<String>>(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "FL_User")
    }

    public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate is built for schema version 1; the two hashes passed after it are the
        // identity hash and the legacy hash, which RoomOpenHelper compares with the row stored in
        // room_master_table to decide whether the file matches this schema.
        val _openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(_db: SupportSQLiteDatabase) {
                // The column names, types and NOT NULL flags here must match the expected table
                // built in onValidateSchema(). Otherwise schema validation reports a mismatch on open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FL_User` (`user_name` TEXT, `device_name` TEXT, `user_id` TEXT, `user_profile` TEXT, `user_address` TEXT, `fcm_id` TEXT, `latitude` TEXT, `longitude` TEXT, `battery_percent` TEXT, `last_updated` INTEGER NOT NULL, `current_circle` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userConnectivity` INTEGER, `userVisibility` INTEGER, `previously_last_updated` INTEGER NOT NULL)")
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE on the fixed id 42 keeps room_master_table at one row, and the
                // hash it records must equal the first hash passed to RoomOpenHelper below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9728729351f22fc42484ba37e9f1f612')")
            }

            // Only FL_User is dropped; room_master_table is left in place.
            override fun dropAllTables(_db: SupportSQLiteDatabase) {
                _db.execSQL("DROP TABLE IF EXISTS `FL_User`")
                val _callbacks = this@LocationDatabase_Impl.mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        // registered callbacks are only checked for null here
                        Objects.requireNonNull(_callback)
                    }
                }
            }

            override fun onCreate(_db: SupportSQLiteDatabase) {
                val _callbacks = this@LocationDatabase_Impl.mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        // registered callbacks are only checked for null here
                        Objects.requireNonNull(_callback)
                    }
                }
            }

            override fun onOpen(_db: SupportSQLiteDatabase) {
                // The database reference is stored before internalInitInvalidationTracker(_db) and the
                // registered callbacks run,
                // so both see it as open.
                this@LocationDatabase_Impl.mDatabase = _db
                this@LocationDatabase_Impl.internalInitInvalidationTracker(_db)
                val _callbacks = this@LocationDatabase_Impl.mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        _callback.onOpen(_db)
                    }
                }
            }

            // Runs before any migration and removes Room's FTS sync triggers; this schema declares
            // no FTS tables.
            override fun onPreMigrate(_db: SupportSQLiteDatabase) {
                DBUtil.dropFtsSyncTriggers(_db)
            }

            // Builds the table layout this code expects and compares it with what TableInfo.read
            // finds in the file, so any difference in a column's name, type, NOT NULL flag or
            // primary key position makes the result invalid.
            override fun onValidateSchema(_db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val _columnsFLUser = HashMap<String, TableInfo.Column>(15)
                _columnsFLUser.put("user_name", TableInfo.Column("user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("device_name", TableInfo.Column("device_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("user_id", TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("user_profile", TableInfo.Column("user_profile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("user_address", TableInfo.Column("user_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("fcm_id", TableInfo.Column("fcm_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("latitude", TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("longitude", TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("battery_percent", TableInfo.Column("battery_percent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("last_updated", TableInfo.Column("last_updated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("current_circle", TableInfo.Column("current_circle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // id is the only primary-key column, at key position 1; every other column passes
                // 0, meaning it is not part of the key.
                _columnsFLUser.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("userConnectivity", TableInfo.Column("userConnectivity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("userVisibility", TableInfo.Column("userVisibility", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFLUser.put("previously_last_updated", TableInfo.Column("previously_last_updated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysFLUser = HashSet<TableInfo.ForeignKey>(0)
                val _indicesFLUser = HashSet<TableInfo.Index>(0)
                val _infoFLUser = TableInfo("FL_User", _columnsFLUser, _foreignKeysFLUser, _indicesFLUser)
                val _existingFLUser =
                    TableInfo.read(_db, "FL_User")
                // On a mismatch, the message carries both the Expected and the Found layouts so
                // the differing column can be seen.
                if (!_infoFLUser.equals(_existingFLUser)) {
                    return RoomOpenHelper.ValidationResult(false,
                        "FL_User(com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser).\n Expected:\n"
                            + _infoFLUser + "\n Found:\n" + _existingFLUser)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "9728729351f22fc42484ba37e9f1f612", "85713cfa87c92e4807c4c724a4498968")
        // Opens the file named in config through the factory config supplies, routing create, open
        // and upgrade events through _openCallback.
        val _sqliteConfig =
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    public override fun clearAllTables() {
        // Clearing does blocking disk work, so it must not run on the main thread.
        super.assertNotMainThread()
        val _db = super.getOpenHelper().writableDatabase
        try {
            // The delete goes through RoomDatabase's begin and end transaction calls, so the
            // invalidation tracker can react when the transaction ends.
            super.beginTransaction()
            _db.execSQL("DELETE FROM `FL_User`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // A full WAL checkpoint copies logged pages back into the main file first. VACUUM is
            // skipped if a transaction is still open on this connection, for example when
            // clearAllTables runs inside an outer transaction, because SQLite rejects VACUUM
            // inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * There are no auto migrations, so an empty list is returned whatever specs are passed.
     */
    public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        emptyList()

    public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> =
        HashSet<Class<out AutoMigrationSpec>>()

    public override
    /**
     * LocationDao is registered with an empty converter list, so Room needs no type converters
     * supplied for it.
     */
    fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(LocationDao::class.java, emptyList())
        return _typeConvertersMap
    }

    /**
     * Double-checked locking: the outer check avoids taking the lock once the DAO exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public override fun getLocationDao(): LocationDao {
        if (locationDao != null) {
            return locationDao!!
        } else {
            synchronized(this) {
                if (locationDao == null) {
                    locationDao = LocationDaoImpl(this)
                }
                return locationDao!!
            }
        }
    }
}
