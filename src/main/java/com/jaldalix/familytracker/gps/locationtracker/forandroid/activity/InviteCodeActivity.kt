/*
 * Screen that shows the current circle's join code and shares an invite text through the system
 * chooser once the user agrees in a confirmation dialog. The code comes from the
 * current_circle_code preference. When that preference is empty, a listener on
 * circles/<current_circle>/circle_code is attached instead and removed in onDestroy. The dialog is
 * set up once in onCreate, and its agree button is wired again on each send press to that press's
 * share intent.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.profile.UserUtils
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper
import timber.log.Timber

class InviteCodeActivity : BaseActivity() {

    private val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    private val tokensRef : DatabaseReference = database.getReference("tokens")
    private val circlesRef : DatabaseReference = database.getReference("circles")
    private val usersRef : DatabaseReference = database.getReference("users")

    /**
     * Created in init with this activity as its context; dialog is nullable, so every use below
     * goes through a safe call.
     */
    private val dialogHelper : DialogHelper

    /**
     * Holds the raw stored code or, after formatting, the displayed text; whichever it holds at
     * the time is what the invite message includes.
     */
    var circleCode = ""
    private var codeRef: DatabaseReference? = null
    private var codeListener: ValueEventListener? = null

    init {
        dialogHelper = DialogHelper(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_color_map);

        dialogHelper.setup(R.layout.dialog_logout,R.style.CustomDialogWithMargin)

        dialogHelper.dialog?.findViewById<TextView>(R.id.textView10)?.setText( getString(R.string.send_code))

        // Html.fromHtml renders the caution word in a red font tag between the alert and its
        // description.
        dialogHelper.dialog?.findViewById<TextView>(R.id.textView11)?.setText(Html.fromHtml(getString(R.string.share_circle_alert)+"<br /> <br /><font color=#cc0025>"+
                getString(R.string.caution)+"</font> "+getString(R.string.share_circle_alert_desc)))

        dialogHelper.dialog?.findViewById<TextView>(R.id.btn_no)?.setText(getString(R.string.disagree))
        dialogHelper.dialog?.findViewById<TextView>(R.id.btn_yes)?.setText(getString(R.string.agree))


        dialogHelper.dialog?.findViewById<TextView>(R.id.btn_no)?.setOnClickListener {

            dialogHelper.dialog?.dismiss()

        }

        circleCode = PreferenceManager
            .getDefaultSharedPreferences(this).getString("current_circle_code", "") as String

        Timber.tag("invite_code_activity-").d("circle code $circleCode")
        Timber.tag("invite_code_activity-").d("circle code ${circleCode.length}")

        // A stored code whose length is neither 0 nor 6 is not put on the join-code button, but it
        // is still shared exactly as stored.
        if(circleCode.isEmpty()){
            Timber.tag("invite_code_activity-").d("circle code current_circle")

            val circleId = PreferenceManager
                .getDefaultSharedPreferences(this).getString("current_circle", "") as String

            if(circleId.isNotEmpty()){

                // Heard until onDestroy.
                codeRef = circlesRef.child(PreferenceManager
                    .getDefaultSharedPreferences(this).getString("current_circle", "") as String).child("circle_code")
                codeListener = codeRef?.addValueEventListener(CircleCodeListener(this))
            }


        }else if(circleCode.length == 6){
            // Shows the code as "ABC - DEF"
            circleCode = "${circleCode.substring(0,3)} - ${circleCode.substring(3,circleCode.length)}"
            findViewById<Button>(R.id.tv_join_code).text = circleCode
        }


        findViewById<Button>(R.id.btn_send_code).setOnClickListener {

            // The user is read again on each press; if none is cached, the name arguments become
            // the string "null".
            val contentPref: String? =
                PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("fl_user", "")

            val value: FLUser? = Gson().fromJson(contentPref, FLUser::class.java)
            Timber.tag("invite_code_activity-").d("value $value")


            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, "${UserUtils.decryptMessage(value?.user_id.toString(), value?.user_name.toString())} has invited you to Demo Circle Tracker\nTo join the circle : ${circleCode}\n https://play.google.com/store/apps/details?id=com.jaldalix.familytracker.gps.locationtracker.forandroid")
                type = "text/plain"
            }

            // A null title leaves the chooser's heading to the system.
            val shareIntent = Intent.createChooser(sendIntent, null)



            // Set again on each press, so agreeing starts the share intent built for the latest
            // press.
            dialogHelper.dialog?.findViewById<TextView>(R.id.btn_yes)?.setOnClickListener {
                dialogHelper.dialog?.dismiss()
                startActivity(shareIntent)
            }

            dialogHelper.dialog?.show()

        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the circle_code listener only if onCreate attached one.
        codeListener?.let { codeRef?.removeEventListener(it) }
    }
}
