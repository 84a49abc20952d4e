package testing

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import app.profile.UserUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLCircle
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Shared set-up of the app's tests: a clean Firebase state, the preferences, and screen starts. */
object Fixtures {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(app)
    val firestore: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    /** Empties the in-memory Firestore and signs out (these stand-ins keep process-wide state). */
    fun reset() {
        LocationShareHelper.onEnable = null; LocationShareHelper.onDisable = null; LocationShareHelper.onAlways = null
        FirebaseAuth.getInstance().signOut()
        val old = FirebaseFirestore.getInstance()
        old.terminate()
        old.clearPersistence()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A signed-in user as the sign-in leaves it: Auth user, users/{uid} doc and the cached prefs. */
    fun signIn(name: String = "Ann", code: String = "ABCD1234", configure: FLUser.() -> Unit = {}): FLUser {
        val uid = FirebaseAuth.getInstance().signInAnonymously().result.user!!.uid
        val user = FLUser(user_id = uid, user_name = name, current_circle = code).apply(configure)
        firestore.collection("users").document(uid).set(user)
        val json = Gson().toJson(user)
        prefs.edit().putString("user_id", uid).putString("current_user", json).putString("fl_user", json)
            .putBoolean("login_flag_new", true).commit()
        idle()
        return user
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().also { idle() }

    /** The next activity the given one started (fails when it started none). */
    fun nextStarted(activity: Activity): Intent =
        shadowOf(activity).nextStartedActivity ?: throw AssertionError("${activity.javaClass.simpleName} started nothing")

    // ---- the circles version (Realtime Database) ----
    val rtdb: FirebaseDatabase get() = FirebaseDatabase.getInstance()

    /** users/<id> as the login writes it (name, coordinates and battery encrypted with the id). */
    fun rtdbUser(id: String, name: String, lat: Double = 0.0, lng: Double = 0.0): FLUser {
        val user = FLUser(user_name = UserUtils.encryptMessage(id, name), user_id = id,
            latitude = UserUtils.encryptDouble(id, lat), longitude = UserUtils.encryptDouble(id, lng),
            battery_percent = UserUtils.encryptBatteryLevel(50, id))
        rtdb.getReference("users/$id").setValue(user)
        return user
    }

    /** circles/<id>, tokens/<code> and users/<member>/circles/<id> as creating and joining leave them. */
    fun rtdbCircle(id: String, name: String, code: String, vararg members: String): FLCircle {
        val circle = FLCircle(name, id, members[0], members[0], code, members.size, 0,
            HashMap(members.associateWith { it }), 1L)
        rtdb.getReference("circles/$id").setValue(circle)
        rtdb.getReference("tokens/$code").setValue(id)
        members.forEach { rtdb.getReference("users/$it/circles/$id").setValue(id) }
        return circle
    }

    /** The prefs login and create/join leave: user_id, fl_user and the current circle. */
    fun circlesSignIn(user: FLUser, circle: FLCircle? = null) {
        prefs.edit().putString("user_id", user.user_id).putString("fl_user", Gson().toJson(user))
            .putString("current_circle", circle?.circle_id ?: "").putString("current_circle_name", circle?.circle_name ?: "")
            .putString("current_circle_code", circle?.circle_code ?: "").putBoolean("login_flag", true).commit()
    }

    /** The value at a Realtime Database path now. */
    fun rtdbValue(path: String): Any? {
        var value: Any? = null
        rtdb.getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return value
    }

    /** A GPS fix fed to the location stand-in (which hands on to LocationManager). */
    fun feedLocation(lat: Double, lng: Double) {
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        idle()
    }
}
