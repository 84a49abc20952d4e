/*
 * Screen where the user can join a circle by code, create one, or skip to HomeActivity. onCreate
 * fills the same agree and disagree dialog text as the join screen, with its own disagree
 * listener, then wires the OTP view, the create button and the skip link. Skip shows the loading
 * overlay, opens HomeActivity and finishes this screen. onStart writes two flags to FlagStore
 * every time the screen starts. showLoading and hideLoading toggle the overlay, which is hidden
 * again on destroy and on back press.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.CreateCircleClickListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.CreateDisagreeClickListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.CreateOtpListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;
import com.mukesh.OtpView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;

public final class JoinCreateActivity extends BaseActivity {
  public final FirebaseDatabase database;
  public final DatabaseReference tokensRef;
  public final DatabaseReference circlesRef;
  public final DatabaseReference usersRef;
  /**
   * Map from view id to view, created and filled lazily by findCachedView.
   */
  public HashMap viewCache;
  public final DialogHelper dialogHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_join_create);
    // buildDialog must run before the blocks below, which all read dialogHelper.dialog and skip
    // quietly when it or a view is null.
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
        // Renders the caution label in red (#cc0025) after two line breaks, followed by the
        // description.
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
        // Only the disagree button is wired here; the agree button only receives its text.
        noBtn.setOnClickListener(new CreateDisagreeClickListener(this));
      }
    }
    ((OtpView)this.findCachedView(R.id.otp_view)).setOtpCompletionListener(new CreateOtpListener(this));
    ((Button)this.findCachedView(R.id.btn_create_circle)).setOnClickListener(new CreateCircleClickListener(this));
    ((TextView)this.findCachedView(R.id.tv_skip)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // The overlay is shown before HomeActivity starts and stays up until onDestroy hides it.
        showLoading();
        goToHome(JoinCreateActivity.this);
      }
    });
    ((ConstraintLayout)this.findCachedView(R.id.constraintLayout_avi)).setOnClickListener(NoOpClickListener.INSTANCE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Hides the overlay so its loading animation does not keep running after the activity ends.
    hideLoading();
  }

  @Override
  public void onStart() {
    super.onStart();
    (new FlagStore(this)).putBoolean("permission_activity_flag", true);
    (new FlagStore(this)).putBoolean("login_flag", false);
  }

  /**
   * Makes the overlay visible and starts the loading indicator; hideLoading reverses both steps.
   */
  public final void showLoading() {
    ConstraintLayout constraintLayout_avi = (ConstraintLayout)this.findCachedView(R.id.constraintLayout_avi);
    constraintLayout_avi.setVisibility(View.VISIBLE);
    ((AVLoadingIndicatorView)this.findCachedView(R.id.avi)).show();
  }

  public final void hideLoading() {
    ConstraintLayout constraintLayout_avi = (ConstraintLayout) this.findCachedView(R.id.constraintLayout_avi);
    constraintLayout_avi.setVisibility(View.GONE);
    ((AVLoadingIndicatorView)this.findCachedView(R.id.avi)).hide();
  }

  public static final void goToHome(JoinCreateActivity activity) {
    activity.startActivity(new Intent((activity), HomeActivity.class));
    // Finishing after starting HomeActivity means back from home does not return to this screen.
    activity.finish();
  }

  /**
   * The database references and the DialogHelper are built when the activity object is created, so
   * onCreate can use them at once.
   */
  public JoinCreateActivity() {
    this.database = FirebaseDatabase.getInstance();
    this.tokensRef = this.database.getReference("tokens");
    this.circlesRef = this.database.getReference("circles");
    this.usersRef = this.database.getReference("users");
    this.dialogHelper = new DialogHelper(this);
  }

  // Looks up views by id once and caches them
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      // A view that findViewById cannot find is cached as null, so every later call for that id
      // repeats the lookup.
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  @Override
  public void onBackPressed() {
    // Only hides the overlay without calling super, so the back key never closes this screen.
    hideLoading();
  }
}
