/*
 * Screen for joining a circle by entering a code. onCreate fills the shared dialog layout with
 * join text and wires its disagree button, loads a native ad unless the stored premium flag is
 * set, and attaches a listener to users/<user_id>/circles. It also installs an OTP completion
 * listener for the code. checkToken reads tokens/<token> once and hands the result to a lookup
 * listener. The constructor creates the Firebase references before onCreate runs, and the circles
 * listener stays attached until onDestroy or onBackPressed removes it.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.CircleCountListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.JoinDisagreeClickListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.JoinOtpListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.TokenLookupListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import com.dev.bytes.adsmanager.ADUnitPlacements;
import com.dev.bytes.adsmanager.AdExtensions;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;
import com.mukesh.OtpView;

import java.util.HashMap;

import timber.log.Timber;

public final class JoinCircleActivity extends BaseActivity {
  /**
   * Raw map from view id to view, created and filled lazily by findCachedView.
   */
  public HashMap viewCache;
  public int circleStatus;
  /**
   * Kept so that the same instance can be passed to removeEventListener later, which needs the
   * listener that was added.
   */
  public ValueEventListener valueListener;
  /**
   * Points at users/<user_id>/circles and is set in onCreate.
   */
  public DatabaseReference circlesQuery;
  public final FirebaseDatabase database;
  public final DatabaseReference tokensRef;
  public final DatabaseReference circlesRef;
  public final DatabaseReference usersRef;
  public final DialogHelper dialogHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_join_circle);
    // buildDialog must run first, because each following block reads dialogHelper.dialog. Each
    // block checks the dialog and its view for null, so a missing view is skipped quietly.
    this.dialogHelper.buildDialog(R.layout.dialog_logout, R.style.CustomDialogWithMargin);
    Dialog log_dialog = this.dialogHelper.dialog;
    if (log_dialog != null) {
      TextView textView = (TextView)log_dialog.findViewById(R.id.textView10);
      if (textView != null) {
        textView.setText(this.getString(R.string.join_circle_menu));
      }
    }
    Dialog log_dialog2 = this.dialogHelper.dialog;
    if (log_dialog2 != null) {
      TextView main_text = (TextView)log_dialog2.findViewById(R.id.textView11);
      if (main_text != null) {
        // Html.fromHtml shows the caution label in red (#cc0025) after two line breaks, followed
        // by the description.
        main_text.setText(Html.fromHtml(this.getString(R.string.join_circle_alert) + "<br /> <br /><font color=#cc0025>" + this.getString(R.string.caution) + "</font> " + this.getString(R.string.share_circle_alert_desc)));
      }
    }

    Dialog log_dialog3 = this.dialogHelper.dialog;
    if (log_dialog3 != null) {
      TextView noBtn = (TextView)log_dialog3.findViewById(R.id.btn_no);
      if (noBtn != null) {
        noBtn.setText(this.getString(R.string.disagree));
      }
    }
    Dialog log_dialog4 = this.dialogHelper.dialog;
    if (log_dialog4 != null) {
      TextView yesBtn = (TextView)log_dialog4.findViewById(R.id.btn_yes);
      if (yesBtn != null) {
        yesBtn.setText(getString(R.string.agree));
      }
    }
    Dialog confirmDialog = this.dialogHelper.dialog;
    if (confirmDialog != null) {
      TextView noBtn = (TextView)confirmDialog.findViewById(R.id.btn_no);
      if (noBtn != null) {
        // Only the disagree button gets a listener here; the agree button only receives its text.
        noBtn.setOnClickListener(new JoinDisagreeClickListener(this));
      }
    }

    // The user id comes from default shared preferences under "user_id", with "" when the key is
    // missing.
    this.circlesQuery = this.usersRef.child(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "")).child("circles");
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    // The premium flag's key is itself a string resource.
    boolean isPremium = pref.getBoolean(getString(R.string.is_premium), false);

    if (!isPremium) {
      JoinCircleActivity context = this;
      FrameLayout adContainer = (FrameLayout) findCachedView(R.id.native_admob_container);
      AdExtensions.loadNativeAd(context, adContainer, R.layout.ad_unified_join, ADUnitPlacements.ADJUST_NATIVE_AM, true, null, null, null, null);
    } else {
      FrameLayout native_admob_container = (FrameLayout) findCachedView(R.id.native_admob_container);
      native_admob_container.setVisibility(View.GONE);
    }
    CircleCountListener circleCountListener = new CircleCountListener(this);
    this.valueListener = circleCountListener;
    Query query = this.circlesQuery;
    if (query != null) {
      // addValueEventListener fires again on every change under the node until the listener is
      // removed.
      query.addValueEventListener(circleCountListener);
    }
    ((OtpView)this.findCachedView(R.id.otp_view)).setOtpCompletionListener(new JoinOtpListener(this));

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ValueEventListener listener = this.valueListener;
    if (listener != null) {
      Query query = this.circlesQuery;
      if (query != null) {
        // Detaching here stops callbacks into a destroyed activity.
        query.removeEventListener(listener);
      }
    }

    Timber.tag("join_circle_activity-").d("onDestroy");

  }

  @Override
  public void onBackPressed() {
    ValueEventListener listener = this.valueListener;
    if (listener != null) {
      Query query = this.circlesQuery;
      if (query != null) {
        query.removeEventListener(listener);
      }
    }

    // Detaches the listener, then finishes without calling super.onBackPressed.
    finish();
  }

  /**
   * The database references and the DialogHelper are built when the activity object is created, so
   * onCreate can use them at once.
   */
  public JoinCircleActivity() {
    this.database = FirebaseDatabase.getInstance();
    this.tokensRef = this.database.getReference("tokens");
    this.circlesRef = this.database.getReference("circles");
    this.usersRef = this.database.getReference("users");
    this.circleStatus = -1;
    this.dialogHelper = new DialogHelper(this);
  }

  /**
   * Looks up the entered code under tokens/<token>, once. TokenLookupListener handles the result.
   */
  public static final void checkToken(JoinCircleActivity activity, String token) {
    // The entered code is used as a child key of tokens without any change.
    activity.tokensRef.child(token).addListenerForSingleValueEvent(new TokenLookupListener(activity));
  }

  // Looks up views by id once and caches them
  public View findCachedView(int id) {
    // A view that findViewById cannot find is cached as null, so every later call for that id
    // repeats the lookup.
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View cacheView = (View)this.viewCache.get(id);

    if (cacheView == null) {
      cacheView = this.findViewById(id);
      this.viewCache.put(id, cacheView);
    }
    return cacheView;
  }


}
