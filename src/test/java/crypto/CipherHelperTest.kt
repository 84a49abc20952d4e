package crypto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CipherHelperTest {
    @Test
    fun namesCoordinatesAndBatteryComeBackUnderTheOwnersId() {
        for (plain in listOf("Ann Lee", "51.507351", "-0.127758", "87", "")) {
            val sealed = CipherHelper.encrypt("uid-1", plain)
            assertNotEquals(plain, sealed)
            assertEquals(plain, CipherHelper.decrypt("uid-1", sealed))
        }
    }

    @Test(expected = Exception::class)
    fun anotherUsersIdCannotReadIt() {
        CipherHelper.decrypt("uid-2", CipherHelper.encrypt("uid-1", "Ann Lee"))
    }

    @Test(expected = Exception::class)
    fun plainTextIsRefused() {
        CipherHelper.decrypt("uid-1", "Ann Lee")
    }
}
