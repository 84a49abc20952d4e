package com.jaldalix.familytracker.gps.locationtracker.forandroid.utils

import android.app.NotificationManager
import android.content.Context
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class LocationShareHelperTest {
    @Test
    fun sharingStoppedIsToldOnlyWhileSharingIsOnAndATapOpensHome() {
        val app = Fixtures.app
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        FlagStore(app).putBoolean("location_share_flag", true)
        LocationShareHelper.notifySharingStopped(app)
        val shown = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.sharing_stopped_title), shown.extras.getString("android.title"))
        assertEquals(HomeActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)

        FlagStore(app).putBoolean("location_share_flag", false)
        LocationShareHelper.notifySharingStopped(app)
        assertEquals(0, notifications.allNotifications.size)
    }
}
