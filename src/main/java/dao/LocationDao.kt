package dao

import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/** Access to the FL_User history rows (implemented by LocationDaoImpl). */
interface LocationDao {
    /** The newest stored row of this user, or null. */
    fun getUser(userId: String?): FLUser?

    /** Every stored row of this user, newest first (the member's location history). */
    fun getUserLocations(userId: String?): List<FLUser>

    /** Inserts the row (id 0 gives a new row) or replaces the row with the same id. */
    fun saveUser(user: FLUser)
}
