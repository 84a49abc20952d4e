package com.jaldalix.familytracker.gps.locationtracker.forandroid.database

import A6.f_2
import com.google.android.play.core.appupdate.d_2
import dao.LocationDao
import dao.LocationDaoImpl
import java.util.Objects
import v0.i_2
import v0.k_2

/**
 * Room database with the single table FL_User at schema version 1. It has no auto-migrations, no
 * auto-migration specs and no type converters.
 */
class LocationDatabase_Impl : LocationDatabase() {
    @Volatile
    @JvmField
    var locationDao: LocationDaoImpl? = null

    public override fun d(): i_2 {
        val _shadowTablesMap = HashMap<String, String>(0)
        val _viewTables = HashMap<String, Set<String>>(0)
        // Change tracking covers FL_User only. There are no shadow tables or views, so both maps
        // are empty.
        return i_2(this, _shadowTablesMap, _viewTables, "FL_User")
    }

    public override fun e(config: v0.b_2): z0.c_2 {
        val _openCallback = k_2(config, object : k_2.a_2(1) {
            override fun a(_db: A0.c_2) {
                // The column names, types and NOT NULL flags here must match the expected table
                // built in f(). Otherwise schema validation reports a mismatch on open.
                _db.j("CREATE TABLE IF NOT EXISTS `FL_User` (`user_name` TEXT, `device_name` TEXT, `user_id` TEXT, `user_profile` TEXT, `user_address` TEXT, `fcm_id` TEXT, `latitude` TEXT, `longitude` TEXT, `battery_percent` TEXT, `last_updated` INTEGER NOT NULL, `current_circle` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userConnectivity` INTEGER, `userVisibility` INTEGER, `previously_last_updated` INTEGER NOT NULL)")
                _db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // This identity hash must stay identical to the first hash passed to the open
                // helper below.
                _db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9728729351f22fc42484ba37e9f1f612')")
            }

            override fun b(_db: A0.c_2) {
                // On a destructive reset, FL_User is dropped with all its rows.
                _db.j("DROP TABLE IF EXISTS `FL_User`")
                val _callbacks = this@LocationDatabase_Impl.f
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        // registered callbacks are only checked for null here
                        Objects.requireNonNull(_callback)
                    }
                }
            }

            override fun c(_db: A0.c_2) {
                val _callbacks = this@LocationDatabase_Impl.f
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        // registered callbacks are only checked for null here
                        Objects.requireNonNull(_callback)
                    }
                }
            }

            override fun d(_db: A0.c_2) {
                // The database reference is stored before k(_db) and the registered callbacks run,
                // so both see it as open.
                this@LocationDatabase_Impl.a = _db
                this@LocationDatabase_Impl.k(_db)
                val _callbacks = this@LocationDatabase_Impl.f
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        _callback.a(_db)
                    }
                }
            }

            override fun e(_db: A0.c_2) {
                d_2.k(_db)
            }

            override fun f(_db: A0.c_2): k_2.b_2 {
                val _columnsFLUser = HashMap<String, x0.a_2.a_3>(15)
                _columnsFLUser.put("user_name", x0.a_2.a_3(0, "user_name", "TEXT", null, false, 1))
                _columnsFLUser.put("device_name", x0.a_2.a_3(0, "device_name", "TEXT", null, false, 1))
                _columnsFLUser.put("user_id", x0.a_2.a_3(0, "user_id", "TEXT", null, false, 1))
                _columnsFLUser.put("user_profile", x0.a_2.a_3(0, "user_profile", "TEXT", null, false, 1))
                _columnsFLUser.put("user_address", x0.a_2.a_3(0, "user_address", "TEXT", null, false, 1))
                _columnsFLUser.put("fcm_id", x0.a_2.a_3(0, "fcm_id", "TEXT", null, false, 1))
                _columnsFLUser.put("latitude", x0.a_2.a_3(0, "latitude", "TEXT", null, false, 1))
                _columnsFLUser.put("longitude", x0.a_2.a_3(0, "longitude", "TEXT", null, false, 1))
                _columnsFLUser.put("battery_percent", x0.a_2.a_3(0, "battery_percent", "TEXT", null, false, 1))
                _columnsFLUser.put("last_updated", x0.a_2.a_3(0, "last_updated", "INTEGER", null, true, 1))
                _columnsFLUser.put("current_circle", x0.a_2.a_3(0, "current_circle", "TEXT", null, false, 1))
                // id is the only primary key column (position 1). Only last_updated, id and
                // previously_last_updated are non-null, as in the CREATE statement.
                _columnsFLUser.put("id", x0.a_2.a_3(1, "id", "INTEGER", null, true, 1))
                _columnsFLUser.put("userConnectivity", x0.a_2.a_3(0, "userConnectivity", "INTEGER", null, false, 1))
                _columnsFLUser.put("userVisibility", x0.a_2.a_3(0, "userVisibility", "INTEGER", null, false, 1))
                _columnsFLUser.put("previously_last_updated", x0.a_2.a_3(0, "previously_last_updated", "INTEGER", null, true, 1))
                val _foreignKeysFLUser = HashSet<Nothing>(0)
                val _indicesFLUser = HashSet<Nothing>(0)
                val _infoFLUser = x0.a_2("FL_User", _columnsFLUser, _foreignKeysFLUser, _indicesFLUser)
                val _existingFLUser =
                    x0.a_2.a(_db, "FL_User")
                // The expected table is compared with the one read from the open database. On a
                // mismatch, both descriptions go into the failure message.
                if (!_infoFLUser.equals(_existingFLUser)) {
                    return k_2.b_2(false,
                        "FL_User(com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser).\n Expected:\n"
                            + _infoFLUser + "\n Found:\n" + _existingFLUser)
                }
                return k_2.b_2(true, null)
            }
        }, "9728729351f22fc42484ba37e9f1f612", "85713cfa87c92e4807c4c724a4498968")
        val _sqliteConfig =
            z0.c_2.b_2(config.a, config.b, _openCallback, false, false)
        return config.c.a(_sqliteConfig)
    }

    public override fun f(autoMigrationSpecs: LinkedHashMap<Class<out f_2>, f_2>): List<w0.a_2> =
        emptyList()

    public override fun h(): Set<Class<out f_2>> =
        HashSet<Class<out f_2>>()

    public override
    fun i(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(LocationDao::class.java, emptyList())
        return _typeConvertersMap
    }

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
