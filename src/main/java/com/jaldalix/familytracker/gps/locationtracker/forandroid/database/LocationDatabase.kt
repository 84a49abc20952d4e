/*
 * Room generates the concrete class; all row access goes through the DAO returned by
 * getLocationDao.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.database

import androidx.room.RoomDatabase
import dao.LocationDao

/** The local location history: table FL_User (LocationDatabase_Impl), one row per stored position. */
abstract class LocationDatabase : RoomDatabase() {
    abstract fun getLocationDao(): LocationDao
}
