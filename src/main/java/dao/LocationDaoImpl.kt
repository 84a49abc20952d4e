/*
 * Stores and reads FL_User rows through Room's low-level API. saveUser passes the entity to an
 * insertion adapter inside a transaction. Both reads share one query helper, which binds the user
 * id, walks the cursor and builds each FLUser column by column. The adapter's column list and its
 * bind positions must stay in the same order, and the read helper must name the same columns, or
 * values land in the wrong fields.
 */
package dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/** LocationDao over FL_User, in the form Room generates for a DAO (this build runs no annotation processor). */
class LocationDaoImpl(private val db: RoomDatabase) : LocationDao {
    /**
     * INSERT OR REPLACE overwrites a row whose id already exists instead of rejecting it.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<FLUser>(db) {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an FLUser with id 0 is stored as a new
        // row, while any other id replaces the row with that id.
        override fun createQuery() =
            "INSERT OR REPLACE INTO `FL_User` (`user_name`,`device_name`,`user_id`,`user_profile`,`user_address`,`fcm_id`,`latitude`,`longitude`,`battery_percent`,`last_updated`,`current_circle`,`id`,`userConnectivity`,`userVisibility`,`previously_last_updated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: FLUser) {
            val texts = listOf(value.user_name, value.device_name, value.user_id, value.user_profile, value.user_address,
                value.fcm_id, value.latitude, value.longitude, value.battery_percent)
            // Positions are 1-based. The nine nullable texts fill placeholders 1 to 9 in list
            // order, which matches user_name through battery_percent, and a null binds SQL NULL.
            texts.forEachIndexed { i, text -> if (text == null) stmt.bindNull(i + 1) else stmt.bindString(i + 1, text) }
            stmt.bindLong(10, value.last_updated)
            if (value.current_circle == null) stmt.bindNull(11) else stmt.bindString(11, value.current_circle)
            stmt.bindLong(12, value.id.toLong())
            bindFlag(stmt, 13, value.userConnectivity)
            bindFlag(stmt, 14, value.userVisibility)
            stmt.bindLong(15, value.previously_last_updated)
        }

        // Writes true as 1, false as 0 and null as NULL, which flag() in query reads back.
        private fun bindFlag(stmt: SupportSQLiteStatement, index: Int, flag: Boolean?) {
            if (flag == null) stmt.bindNull(index) else stmt.bindLong(index, if (flag) 1 else 0)
        }
    }

    override fun saveUser(user: FLUser) {
        db.assertNotSuspendingTransaction()
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the insert back.
        db.beginTransaction()
        try {
            insertionAdapter.insert(user)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun getUser(userId: String?): FLUser? =
        query("SELECT * FROM FL_User WHERE user_id = ? ORDER BY id DESC LIMIT 1", userId).firstOrNull()

    override fun getUserLocations(userId: String?): List<FLUser> =
        query("SELECT * FROM FL_User WHERE user_id = ? ORDER BY id DESC", userId)

    private fun query(sql: String, userId: String?): List<FLUser> {
        val statement = RoomSQLiteQuery.acquire(sql, 1)
        // A null id binds NULL, and user_id = NULL matches no row in SQL, so getUser returns null
        // and getUserLocations returns an empty list.
        if (userId == null) statement.bindNull(1) else statement.bindString(1, userId)
        db.assertNotSuspendingTransaction()
        val cursor = DBUtil.query(db, statement, false, null)
        try {
            val result = ArrayList<FLUser>(cursor.count)
            // Column indexes are looked up by name on every call, and a missing column throws
            // IllegalArgumentException.
            fun text(column: String) = cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getString(it) }
            fun flag(column: String) = cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getInt(it) != 0 }
            while (cursor.moveToNext()) {
                result.add(FLUser(
                    user_name = text("user_name"), device_name = text("device_name"), user_id = text("user_id"),
                    user_profile = text("user_profile"), user_address = text("user_address"),
                    fcm_id = text("fcm_id"), latitude = text("latitude"), longitude = text("longitude"),
                    battery_percent = text("battery_percent"), last_updated = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated")),
                    current_circle = text("current_circle"),
                ).apply {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    userConnectivity = flag("userConnectivity")
                    userVisibility = flag("userVisibility")
                    previously_last_updated = cursor.getLong(cursor.getColumnIndexOrThrow("previously_last_updated"))
                })
            }
            return result
        } finally {
            // The cursor is closed before the pooled statement is released, whether the loop
            // finishes or throws.
            cursor.close()
            statement.release()
        }
    }
}
