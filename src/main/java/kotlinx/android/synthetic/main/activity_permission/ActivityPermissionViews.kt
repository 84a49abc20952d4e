/*
 * Adds extension properties that let any Activity reach four views of layout activity_permission
 * by id. Each access repeats the lookup, so the properties work only while that layout is the
 * activity's content.
 */
@file:Suppress("ObjectPropertyName")

// The views of layout activity_permission, looked up by id (what the Kotlin Android Extensions
// import named).
package kotlinx.android.synthetic.main.activity_permission

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.rm.rmswitch.RMSwitch

val Activity.checkbox_stop: RMSwitch get() = findViewById(R.id.checkbox_stop)
val Activity.btn_continue: Button get() = findViewById(R.id.btn_continue)
val Activity.tv_later: TextView get() = findViewById(R.id.tv_later)
val Activity.animation_view: LottieAnimationView get() = findViewById(R.id.animation_view)
