/*
 * Holds the helpers the Robolectric tests share: getters for the current application, default
 * prefs and Firestore, the reset run before each test, main-looper draining and polling, and
 * builders that write a signed-in user or circle as the app's own flows leave them. Helpers that
 * write data call idle so the writes settle before a test reads them. firstCodeAllA and ZeroFirst
 * put a SecureRandom provider in first place whose first draws return zero bytes.
 */
package testing

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import androidx.core.content.FileProvider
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
import java.security.Provider
import java.security.SecureRandom
import java.security.SecureRandomSpi
import java.security.Security

/** Shared set-up of the app's tests: a clean Firebase state, the preferences, and screen starts. */
object Fixtures {
    /**
     * Getters rather than stored values, so each call sees the application and instances of the
     * current test, after reset has replaced them.
     */
    val app get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(app)
    val firestore: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    /** Empties the in-memory Firestore and signs out (these stand-ins keep process-wide state). */
    fun reset() {
        // Clears the three LocationShareHelper callbacks so one test's hooks do not fire in the
        // next.
        LocationShareHelper.onEnable = null; LocationShareHelper.onDisable = null; LocationShareHelper.onAlways = null
        FirebaseAuth.getInstance().signOut()
        val old = FirebaseFirestore.getInstance()
        // Firestore accepts clearPersistence only on a terminated instance, and after terminate
        // getInstance hands out a fresh one.
        old.terminate()
        old.clearPersistence()
        // FileProvider keeps each authority's roots for the process: drop the last test's folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Drains work queued by sign-out and terminate before the test begins.
        idle()
    }

    /**
     * Runs every task due on the main looper now; it does not wait for background threads.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (work on Dispatchers.IO hands back to it), or fails. */
    fun idleUntil(what: String = "condition", done: () -> Boolean) {
        // Up to 500 rounds of idle followed by a 20 ms sleep, about ten seconds of waiting, before
        // it fails with the given description.
        repeat(500) { idle(); if (done()) return; Thread.sleep(20) }
        throw AssertionError("Timed out waiting for $what")
    }

    /** A signed-in user as the sign-in leaves it: Auth user, users/{uid} doc and the cached prefs. */
    fun signIn(name: String = "Ann", code: String = "ABCD1234", configure: FLUser.() -> Unit = {}): FLUser {
        // Reads the task's result at once; the uid serves both as the Firestore document id and as
        // user_id.
        val uid = FirebaseAuth.getInstance().signInAnonymously().result.user!!.uid
        // configure runs after the base fields are set, so it can add lists or override the name
        // and circle.
        val user = FLUser(user_id = uid, user_name = name, current_circle = code).apply(configure)
        firestore.collection("users").document(uid).set(user)
        val json = Gson().toJson(user)
        // The same JSON is stored under both current_user and fl_user.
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

    /** The Realtime Database value at a path, read once as the app reads it (null where nothing is). */
    fun rtdb(path: String): Any? {
        var value: Any? = null
        // A single-value listener fires once; if the read is cancelled, value stays null.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        // Idling delivers the listener callback, so value is filled in by the time it is returned.
        idle()
        return value
    }

    /** users/<id> (circles version) as the login writes it: name, coordinates and battery encrypted with the id. */
    fun rtdbUser(id: String, name: String, lat: Double = 0.0, lng: Double = 0.0): FLUser {
        // lat and lng default to 0.0, and the battery level is always 50 before encryption.
        val user = FLUser(user_name = UserUtils.encryptMessage(id, name), user_id = id,
            latitude = UserUtils.encryptDouble(id, lat), longitude = UserUtils.encryptDouble(id, lng),
            battery_percent = UserUtils.encryptBatteryLevel(50, id))
        FirebaseDatabase.getInstance().getReference("users/$id").setValue(user)
        return user
    }

    /** circles/<id>, tokens/<code> and users/<member>/circles/<id> as creating and joining leave them. */
    fun rtdbCircle(id: String, name: String, code: String, vararg members: String): FLCircle {
        // members[0] is passed twice, the count is members.size, and the map sends each member id
        // to itself; calling with no members throws at members[0].
        val circle = FLCircle(name, id, members[0], members[0], code, members.size, 0, HashMap(members.associateWith { it }), 1L)
        // One updateChildren writes every path together: circle c1 with code X and member me gives
        // circles/c1, tokens/X and users/me/circles/c1.
        FirebaseDatabase.getInstance().reference.updateChildren(
            mapOf("circles/$id" to circle, "tokens/$code" to id) + members.associate { "users/$it/circles/$id" to id })
        return circle
    }

    /** The prefs the circles version's login and create/join leave: user_id, fl_user, the current circle. */
    fun circlesSignIn(user: FLUser, circle: FLCircle? = null) {
        // A null circle writes empty strings under the three circle keys instead of removing them.
        prefs.edit().putString("user_id", user.user_id).putString("fl_user", Gson().toJson(user)).putBoolean("login_flag", true)
            .putString("current_circle", circle?.circle_id ?: "").putString("current_circle_name", circle?.circle_name ?: "")
            .putString("current_circle_code", circle?.circle_code ?: "").commit()
    }

    /** A GPS fix fed to the location stand-in (which hands on to LocationManager). */
    fun feedLocation(lat: Double, lng: Double) {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        // Lets listeners on the main looper receive the fix before the caller checks anything.
        idle()
    }

    /**
     * Runs [block] with SecureRandom's first [zeroDraws] draws zero, so the first code the app draws
     * is all "A"s (a test stores it as taken), and real draws after that; fails unless a code was
     * drawn again after it.
     */
    fun <T> firstCodeAllA(zeroDraws: Int, block: () -> T): T {
        // A throwaway provider with one SecureRandom service, under the algorithm name ZeroFirst,
        // built on the ZeroFirst class.
        val provider = object : Provider("FirstCodeAllA", "1", "") {
            init {
                putService(object : Service(this, "SecureRandom", "ZeroFirst", ZeroFirst::class.java.name, null, null) {
                    override fun newInstance(constructorParameter: Any?) = ZeroFirst()
                })
            }
        }
        ZeroFirst.zeroDraws = zeroDraws
        // Position 1 puts it ahead of every other provider, so a SecureRandom created without
        // naming an algorithm picks this service.
        Security.insertProviderAt(provider, 1)
        // finally removes the provider even if block throws, so later tests get normal randomness.
        val result = try { block() } finally { Security.removeProvider(provider.name) }
        // zeroDraws goes negative only after a draw beyond the zero ones. With 2, the first two
        // draws leave 1 and then 0, and a third leaves -1 and returns real bytes; stopping after
        // two leaves 0 and fails here.
        if (ZeroFirst.zeroDraws >= 0) throw AssertionError("No code was drawn after the all-A one")
        return result
    }

    /** Randomness whose first draws are zero, real after that. */
    class ZeroFirst : SecureRandomSpi() {
        /**
         * Seeding is ignored, so no caller can change what the zero draws return.
         */
        override fun engineSetSeed(seed: ByteArray) {}
        /**
         * The post-decrement compares the old count, so exactly zeroDraws calls get zeros,
         * whatever the array length.
         */
        override fun engineNextBytes(bytes: ByteArray) = if (zeroDraws-- > 0) bytes.fill(0) else real.nextBytes(bytes)
        override fun engineGenerateSeed(numBytes: Int): ByteArray = real.generateSeed(numBytes)

        companion object {
            // Shared across instances, so the count spans every SecureRandom built from this
            // provider; firstCodeAllA sets it before block runs.
            var zeroDraws = 0
            // SHA1PRNG from SUN is named explicitly, so real draws never route back through this
            // provider even while it is first.
            val real: SecureRandom = SecureRandom.getInstance("SHA1PRNG", "SUN")
        }
    }
}
