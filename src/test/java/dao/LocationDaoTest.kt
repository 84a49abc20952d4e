package dao

import androidx.room.Room
import com.jaldalix.familytracker.gps.locationtracker.forandroid.database.LocationDatabase
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationDaoTest {
    private val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), LocationDatabase::class.java, "history.db")
        .allowMainThreadQueries().build()
    private val dao = db.getLocationDao()

    @After
    fun close() = db.close()

    @Test
    fun historyKeepsEachPositionAndReadsBackTheNewest() {
        assertNull(dao.getUser("u1"))
        dao.saveUser(FLUser(user_id = "u1", user_name = "Ann", latitude = "enc-lat-1", last_updated = 1000L))
        dao.saveUser(FLUser(user_id = "u2", user_name = "Bob", last_updated = 1500L))
        dao.saveUser(FLUser(user_id = "u1", user_name = "Ann", latitude = "enc-lat-2", last_updated = 2000L).apply {
            previously_last_updated = 1000L
            userVisibility = true
        })

        val newest = dao.getUser("u1")!!
        assertEquals("enc-lat-2", newest.latitude)
        assertEquals(1000L, newest.previously_last_updated)
        assertEquals(true, newest.userVisibility)
        assertEquals("Bob", dao.getUser("u2")!!.user_name)

        // a row read back keeps its id, so saving it again replaces it instead of adding one
        newest.battery_percent = "enc-55"
        dao.saveUser(newest)
        val replaced = dao.getUser("u1")!!
        assertEquals(newest.id, replaced.id)
        assertEquals("enc-55", replaced.battery_percent)
        val rows = db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM FL_User WHERE user_id = 'u1'")
        rows.moveToFirst()
        assertEquals(2, rows.getInt(0))
        rows.close()
    }
}
