/*
 * Adds extension properties that let any Activity reach views of layout activity_setting by id,
 * and each access repeats the lookup in the current content.
 */
@file:Suppress("ObjectPropertyName")

// The views of layout activity_setting, looked up by id (what the Kotlin Android Extensions
// import named).
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.rm.rmswitch.RMSwitch

/**
 * This has the same name and id as checkbox_stop in the activity_permission package. A file's
 * import decides which one it uses, and MenuClickListener imports this one.
 */
val Activity.checkbox_stop: RMSwitch get() = findViewById(R.id.checkbox_stop)
val Activity.constraintLayout_pro: ConstraintLayout get() = findViewById(R.id.constraintLayout_pro)
val Activity.constraintLayout_rate: ConstraintLayout get() = findViewById(R.id.constraintLayout_rate)
val Activity.constraintLayout_share: ConstraintLayout get() = findViewById(R.id.constraintLayout_share)
val Activity.tv_circle_management: TextView get() = findViewById(R.id.tv_circle_management)
val Activity.tv_account: TextView get() = findViewById(R.id.tv_account)
val Activity.tv_privacy: TextView get() = findViewById(R.id.tv_privacy)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_logout: TextView get() = findViewById(R.id.tv_logout)
val Activity.tv_name_setting: TextView get() = findViewById(R.id.tv_name_setting)
