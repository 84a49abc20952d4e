// Stand-in for Locus (not served on Maven Central): hands on the framework LocationManager's most
// recent last known location, or an error, on the main thread.
package com.birjuvachhani.locus

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

data class LocusResult(val location: Location? = null, val error: Throwable? = null)

object Locus {
    fun getCurrentLocation(context: Context, onResult: (LocusResult) -> Unit) {
        val result = try {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
                ?.let { LocusResult(location = it) } ?: LocusResult(error = IllegalStateException("No location known"))
        } catch (e: SecurityException) {
            LocusResult(error = e)
        }
        Handler(Looper.getMainLooper()).post { onResult(result) }
    }
}
