package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.dev.bytes.adsmanager.InterAdPair
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.wang.avi.AVLoadingIndicatorView
import timber.log.Timber

/** The consent dialog's "disagree": closes it. */
class DialogNoClickListener(private val activity: CreateCircleActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.dialogHelper.dismiss()
}

/**
 * The consent dialog's "agree": creates the circle named in et_create_circle, owned by me (my
 * stored name), behind the loading overlay.
 */
class DialogYesClickListener(private val activity: CreateCircleActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.dialogHelper.dismiss()
        val circleName = activity.findViewById<EditText>(R.id.et_create_circle).text.toString().trim()
        val json = PreferenceManager.getDefaultSharedPreferences(activity).getString("fl_user", "")
        val ownerName = Gson().fromJson(json, FLUser::class.java)?.user_name ?: ""
        activity.findViewById<View>(R.id.constraintLayout_avi).visibility = View.VISIBLE
        activity.findViewById<AVLoadingIndicatorView>(R.id.avi).show()
        CreateCircleActivity.createCircle(activity, circleName, ownerName)
    }
}

/** Keeps the interstitial once it has loaded. */
class InterAdLoadedListener(private val activity: CreateCircleActivity) : (InterAdPair) -> Unit {
    override fun invoke(ad: InterAdPair) {
        activity.interAd = ad
    }
}

/** The interstitial is over (closed or not loaded): dropped; after a creation, on to Home. */
class InterAdFailedListener(private val activity: CreateCircleActivity) : () -> Unit {
    override fun invoke() {
        activity.interAd = null
        if (activity.code != null) goHomeAfterCreate(activity)
    }
}

/**
 * users/<user_id>/circles while the screen is open. Once the circle this screen created (its id
 * is current_circle) is among them, the creation has landed: the interstitial if one is loaded,
 * then Home.
 */
class CreateCircleValueListener(private val activity: CreateCircleActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        Timber.tag("create_circle_activity-").d("circles %s", snapshot.childrenCount)
        val circleId = PreferenceManager.getDefaultSharedPreferences(activity).getString("current_circle", "") ?: ""
        if (activity.code == null || circleId.isEmpty() || !snapshot.hasChild(circleId)) return
        activity.hideLoading()
        val ad = activity.interAd
        if (ad == null || !ad.showAd(activity)) goHomeAfterCreate(activity)
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.tag("create_circle_activity-").d("circles %s", error.message)
    }
}

/** Home with the new circle, as a fresh task (this screen may have come from onboarding). */
fun goHomeAfterCreate(activity: CreateCircleActivity) {
    if (activity.isFinishing) return
    activity.startActivity(
        Intent(activity, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    )
    activity.finish()
}

/** A suggested name was tapped: it fills the name field and is shown as chosen. */
class CircleSuggestionListener(private val activity: CreateCircleActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val name = activity.suggestions.getOrNull(position) ?: return
        activity.selectedIndex = position
        val field = activity.findViewById<EditText>(R.id.et_create_circle)
        field.setText(name)
        field.setSelection(name.length)
        activity.suggestionAdapter.notifyDataSetChanged()
    }
}

/** A name typed other than the chosen suggestion un-chooses it. */
class CircleNameWatcher(private val activity: CreateCircleActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val index = activity.selectedIndex
        if (index != -1 && activity.suggestions.getOrNull(index) != s.toString()) {
            activity.selectedIndex = -1
            activity.suggestionAdapter.notifyDataSetChanged()
        }
    }
}

/** iv_back. */
class BackClickListener(private val activity: CreateCircleActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.onBackPressed()
}
