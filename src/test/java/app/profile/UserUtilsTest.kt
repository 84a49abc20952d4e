/*
 * Checks three UserUtils helpers. The first is encryption of names, coordinates and battery with
 * the owner's id, and the fallbacks used when a value cannot be decrypted. The second is
 * highlightSubstring's colour span, and the third is mergeUserLocation's rule for adding or
 * renewing rows in the Room location history. The merge test uses an in-memory database that
 * allows main-thread queries, so every call runs inline.
 */
package app.profile

import android.text.style.ForegroundColorSpan
import androidx.room.Room
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.database.LocationDatabase
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class UserUtilsTest {
    /** Names, coordinates and battery are sealed with the owner's id; unreadable text falls back. */
    @Test
    fun userDataIsEncryptedWithItsOwnersIdAndFallsBackWhenUnreadable() {
        val name = UserUtils.encryptMessage("u1", "Ann Lee")
        val latitude = UserUtils.encryptDouble("u1", 51.507351)
        // The argument order here is value then id, unlike encryptMessage and encryptDouble.
        val battery = UserUtils.encryptBatteryLevel(87, "u1")
        assertNotEquals("Ann Lee", name)
        assertEquals("Ann Lee", UserUtils.decryptMessage("u1", name))
        assertEquals(51.507351, UserUtils.decryptCoordinate("u1", latitude), 0.0)
        // The battery decrypts to text, which is parsed as a double and truncated to an Int.
        assertEquals(87, UserUtils.decryptMessage("u1", battery).toDouble().toInt()) // as the battery rows read it
        // another user's key, or a value stored in plain text: empty text, 0.0, and names shown as stored
        assertEquals("", UserUtils.decryptMessage("u2", name))
        assertEquals(0.0, UserUtils.decryptCoordinate("u2", latitude), 0.0)
        // Plain "51.5" is not ciphertext, so it reads as 0.0, not 51.5.
        assertEquals(0.0, UserUtils.decryptCoordinate("u1", "51.5"), 0.0)
        // getUserName returns the decrypted name when the value decrypts, and the stored text
        // itself when it does not.
        assertEquals("Ann Lee", UserUtils.getUserName(Fixtures.app, "u1", name, false))
        assertEquals("Bob", UserUtils.getUserName(Fixtures.app, "u1", "Bob", false))
    }

    /** The highlighted part is coloured where it stands; a part the text does not hold leaves the text plain. */
    @Test
    fun highlightColoursThePartOrLeavesTheTextPlain() {
        val text = UserUtils.highlightSubstring(Fixtures.app, "Tap Allow all the time", "Allow", R.color.primary)
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        // "Allow" starts at index 4 of the text and has 5 characters, so the span runs from 4 to
        // 9, with the end exclusive.
        assertEquals(4 to 9, text.getSpanStart(span) to text.getSpanEnd(span))
        // The text does not contain "Allow", so no span is added.
        val plain = UserUtils.highlightSubstring(Fixtures.app, "Tippen Sie auf Zulassen", "Allow", R.color.primary)
        assertEquals(0, plain.getSpans(0, plain.length, ForegroundColorSpan::class.java).size)
    }

    /** The Room history: a new row when moved 0.5 km or more or when the visibility changed, else the row is renewed. */
    @Test
    fun mergeUserLocationAddsARowOnAMoveOrVisibilityChangeAndRenewsItOtherwise() {
        val db = Room.inMemoryDatabaseBuilder(Fixtures.app, LocationDatabase::class.java).allowMainThreadQueries().build()
        val dao = db.getLocationDao()
        // Each merge stores its minute as last_updated in milliseconds and as the battery text
        // b<minute>, so rows() can divide by 60000 to show which call wrote each row.
        fun merge(lat: Double, minute: Int, visible: Boolean = true) = UserUtils.mergeUserLocation(dao, FLUser(user_id = "u1",
            latitude = UserUtils.encryptDouble("u1", lat), longitude = UserUtils.encryptDouble("u1", -0.12),
            battery_percent = "b$minute", last_updated = minute * 60_000L).apply { userVisibility = visible })
        fun rows() = dao.getUserLocations("u1").map { Triple(it.last_updated / 60_000, it.previously_last_updated / 60_000, it.battery_percent) }

        // The first merge creates a row whose previously_last_updated equals its own time, 10.
        merge(51.5, 10)
        assertEquals(listOf(Triple(10L, 10L, "b10")), rows())
        // A latitude step of 0.0009 degrees is about 100 m, under 0.5 km, so the row takes the new
        // time and battery but keeps 10 as its previous time.
        merge(51.5009, 15) // about 100 m: the row is renewed
        assertEquals(listOf(Triple(15L, 10L, "b15")), rows())
        // A step of 0.0081 degrees from 51.5009 is about 900 m, so this adds the row (20, 15). The
        // next call at the same spot adds a row only because visibility changed.
        merge(51.509, 20) // about 1 km
        merge(51.509, 25, visible = false)
        // Rows come newest first, and each new row's previous time is the time of the row before
        // it.
        assertEquals(listOf(Triple(25L, 20L, "b25"), Triple(20L, 15L, "b20"), Triple(15L, 10L, "b15")), rows())
        db.close()
    }
}
