package com.jaldalix.familytracker.gps.locationtracker.forandroid.service

import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson

import androidx.core.app.NotificationCompat

import com.google.firebase.firestore.ListenerRegistration

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log

import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.receiver.OnBootReceiver
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

import location.tracking.ServiceLocationCallback
import location.tracking.UserLocationAgainstUsersCoroutine
import location.tracking.UsersLiveDataObserver

import app.profile.PrefsHelper
import app.profile.UserUtils

import timber.log.Timber

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlinx.coroutines.tasks.await

import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * Foreground service that keeps an ongoing notification and receives fused location updates on the
 * main looper until it is destroyed.
 */
class LocationUpdatesService : Service() {
    private var locationRequest: LocationRequest? = null
    private var locationCallback: ServiceLocationCallback? = null
    private var notificationManager: NotificationManager? = null
    internal var geocoder: Geocoder? = null
    internal var addresses: List<Address>? = null

    private var bootReceiver: OnBootReceiver? = null

/**
 * 60 s = 60000 ms between requested updates.
 */
private val updateInterval = TimeUnit.SECONDS.toMillis(60)
 /**
  * Together with the interval above, this limits how often updates are delivered.
  */
 private val smallestDisplacement: Float = 100f // 100 meters

internal val logTag = TAG

private val channelId = "channel_01"

/**
 * notify() and startForeground() share this id, so a re-post replaces the same notification
 * instead of adding a second one.
 */
private val notificationId = 12345678
    private var listenerRegistration: ListenerRegistration? = null
    private var userRegistration: ListenerRegistration? = null

    /**
     * Built when the service is constructed; the location.tracking helpers reach it through the
     * service instance passed in.
     */
    internal val usersCollection = FirebaseFirestore.getInstance().collection("users")
//----------------------------------------------------------------------------------------------------------------------------------------------------------

    override fun onBind(intent: Intent?): IBinder? {
        Log.e(logTag,"onBind called")
return null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Handle configuration changes if necessary
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            // Create the channel for the notification
            // The channel must exist before the first notification is posted on channelId, because
            // from Android O a notification on an unknown channel is not shown.
            val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
            // Set the Notification Channel for the Notification Manager.
            notificationManager?.createNotificationChannel(channel)
        }

        // Runs before location setup because a service started with startForegroundService must
        // call startForeground soon, or the system stops it.
        startForegroundNotification(false)


       // locator
       try {
           val app = applicationContext as MyApplication
           // The client is stored on the application so onDestroy removes updates from the same
           // client that requested them.
           app.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
           locationCallback = ServiceLocationCallback(this)
           locationRequest = LocationRequest().apply {
               interval = updateInterval
               smallestDisplacement = this@LocationUpdatesService.smallestDisplacement
               priority = LocationRequest.PRIORITY_HIGH_ACCURACY
           }
           // Both values were just assigned; the let chain only unwraps the nullable fields.
           locationRequest?.let { request ->
               locationCallback?.let { callback ->
                   (applicationContext as MyApplication).fusedLocationClient?.requestLocationUpdates(
                       request,
                       callback,
                       Looper.getMainLooper()
                   )
               }
           }
       } catch (unlikely: SecurityException) {
           // Without location permission the request throws, and the service stays in the
           // foreground with no updates.
           Timber.tag(logTag).d("Lost location permission. Could not request updates. $unlikely")
       }


        //restart-on-boot implementation
        try {
            bootReceiver = OnBootReceiver()
            // The boot broadcast carries no data, so the filter names no data scheme.
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_BOOT_COMPLETED)
            }
            registerReceiver(bootReceiver, filter)
        } catch (e: Exception) {
            bootReceiver = null // not registered, so onDestroy has nothing to unregister
            Log.e(logTag, "registerBootReceiver: ")
        }

        //to listen for changes to the user's document
        try {
            val counter = Ref.IntRef()
            val gson = Gson()
            val userid = PrefsHelper.getInstance(this).getString("user_id")
            // If the listener reports an error or a missing document, the members observer is kept.
            // Each change of my document (my members' entries) re-attaches it with the new entries.
            userRegistration = usersCollection.document(userid).addSnapshotListener { snapshot, exception ->
                if (exception != null) {
                    return@addSnapshotListener
                }
                if (snapshot != null && snapshot.exists()) {
                    val user = gson.fromJson(gson.toJson(snapshot.data), FLUser::class.java)
                    val memberIds = user.members?.mapNotNull { it.user_id }.orEmpty()
                    listenerRegistration?.remove()
                    listenerRegistration = null
                    // Firestore rejects a whereIn query with an empty list.
                    if (memberIds.isNotEmpty()) {
                        listenerRegistration = usersCollection.whereIn(FieldPath.documentId(), memberIds)
                            .addSnapshotListener(UsersLiveDataObserver(this, counter, user, gson))
                    }
                }
            }
        }catch (e: Exception){
            Log.e("TAG","setupUsersLiveDataObserver: ")
        }

        // re-posts the notification without starting the service in the foreground again
        UserUtils.refreshNotification = {
            startForegroundNotification(true)
        }
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------------

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e(logTag, "Service started")

        // Tells the system to not re-create the service after it has been killed.
        return START_NOT_STICKY
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------------

    override fun onDestroy() {
        Log.e(logTag, "Service stop")

        Log.e(logTag, "Removing location updates service")

        //locator
        try {
            // Updates are removed only if a callback was registered. The fields are cleared on
            // both paths, so a second call removes nothing.
            locationCallback?.let {
                (applicationContext as MyApplication).fusedLocationClient?.removeLocationUpdates(it)
                locationCallback = null
                locationRequest = null
                (applicationContext as MyApplication).fusedLocationClient = null
            }
        } catch (unlikely: SecurityException) {
            Timber.tag(logTag).d("Lost location permission. Could not remove updates. $unlikely")
            (applicationContext as MyApplication).fusedLocationClient = null
            locationCallback = null
            locationRequest = null
        }
        listenerRegistration?.remove()
        listenerRegistration = null
        userRegistration?.remove()
        userRegistration = null
        bootReceiver?.let { unregisterReceiver(it) }
        bootReceiver = null

    }

//----------------------------------------------------------------------------------------------------------------------------------------------------------

    private fun startForegroundNotification(withoutForeground: Boolean) {
            val builder = NotificationCompat.Builder(this, channelId)
            builder.setSmallIcon(R.drawable.notification_icon)
            builder.setContentTitle(getString(R.string.app_name)) // title for notification
            builder.setPriority(Notification.PRIORITY_HIGH)
            builder.setContentText(getString(R.string.running)) // message for notification
            builder.setOngoing(true)
            builder.setWhen(System.currentTimeMillis())
            val notification = builder.build()

        // The notification is posted in both modes; with withoutForeground true this call is the
        // only effect.
        notificationManager?.notify(notificationId, notification)

        // Failures from startForeground are printed and not rethrown.
        if (!withoutForeground) {
            try {
                // location foreground service type from Android 14 on
                val foregroundServiceType = if (Build.VERSION.SDK_INT >= 34) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0
                // Android 10 and later pass the type (versions 29 to 33 pass type 0), and older
                // versions use the plain two-argument call.
                if (Build.VERSION.SDK_INT >= 29) {
                    startForeground(
                        notificationId,
                        notification,
                        foregroundServiceType
                    )
                } else {
                    startForeground(notificationId, notification)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Writes the fix to users/{user_id}, then hands it on to the members I am located by.
     */
        suspend fun updateUserLocation(
            context: Context,
            user: FLUser
        ) {
            val prefsHelper = PrefsHelper.getInstance(context)
            val userid = prefsHelper.getString("user_id")
            val userDocument = usersCollection.document(userid)

            val userMap = hashMapOf<String, Any>(
                "user_address" to user.user_address!!,
                "battery_percent" to user.battery_percent!!,
                "latitude" to user.latitude!!,
                "longitude" to user.longitude!!,
                "last_updated" to user.last_updated,
            )
            userDocument.update(userMap).await()

            withContext(Dispatchers.IO) {
                UserLocationAgainstUsersCoroutine.run(user, this@LocationUpdatesService)
            }
        }

    companion object {
      const val TAG = "LocationUpdatesService"

      const val DEFAULT_ID = 0
    }
}
