/*
 * Sets whether the current user and another user are visible to each other by running a Firestore
 * transaction built from both users' document references, the makeVisible flag and the current
 * battery level passed through UserUtils.encryptBatteryLevel with the current user's id. The
 * caller's callback receives true through ConnectivityUpdateCallback once the transaction
 * succeeds, and false if the task fails or anything throws while it is being set up.
 */
package app.locator

import android.content.Context
import android.os.BatteryManager
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import app.profile.UserUtils
import com.google.firebase.firestore.FirebaseFirestore

suspend fun BeLocatedFragment.updateLocationVisibility(user: FLUser?,connectivityUpdateCallback: (Boolean) -> Unit, makeVisible: Boolean) {
    try {
        //other user document path
        val otherUserDocument =
            usersCollection.document(user?.user_id!!)

        // A null user, currentUser or user_id makes the !! calls throw, and the outer catch turns
        // that into callback(false).
        val currentUserDocument =
            usersCollection.document(currentUser?.user_id!!)


        //BatteryStatus
        var batteryManager =
            (requireActivity() as MainActivity).getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a whole percentage.
        val batteryLevel: Int =
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

        //Encrypted battery status
        val encryptedBatteryStatus = UserUtils.encryptBatteryLevel(batteryLevel, currentUser?.user_id.toString())


        //Firestore sdk class Object
        val firestore = FirebaseFirestore.getInstance()


        // The task is not awaited, so this function returns before either listener fires.
        firestore.runTransaction(ConnectivityTransaction(otherUserDocument, makeVisible, currentUserDocument, this, connectivityUpdateCallback,encryptedBatteryStatus,user)).addOnSuccessListener(
            ConnectivityUpdateCallback(this, connectivityUpdateCallback)
        ).addOnFailureListener { connectivityUpdateCallback(false) }


    } catch (e: Exception) {
        connectivityUpdateCallback(false)
    }
}

/**
 * Serves as the transaction's success listener by logging an analytics event before reporting true
 * to the caller.
 */
class ConnectivityUpdateCallback(private val beLocatedFragment: BeLocatedFragment, private val connectivityUpdateCallback: (Boolean) -> Unit) : Function1<Unit, Unit> {
    override fun invoke(result: Unit) {
        UserUtils.logAnalyticsEvent(beLocatedFragment.mainActivity, "OnBeLocatedConnectionChangesSuccessfully","When user ChangesSuccess changes connection on be located screen")
        connectivityUpdateCallback(true)
    }
}
