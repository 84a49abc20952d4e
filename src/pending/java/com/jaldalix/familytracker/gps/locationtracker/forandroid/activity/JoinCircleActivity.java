package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads.nativead.util.NativeAdLoader;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.CircleValueListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.JoinDisagreeClickListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.JoinOtpListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.TokenLookupListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.ViewIds;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.util.DialogHelper;
import b.k.c.o.d;
import b.k.c.o.g;
import b.k.c.o.l;
import b.k.c.o.s_2;

import com.dev.bytes.adsmanager.ADUnitPlacements;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;
import com.mukesh.OtpView;

import java.util.HashMap;

/**
 * Lets the user join a circle by entering a code, and watches users/<user_id>/circles while open.
 */
public final class JoinCircleActivity extends BaseActivity {
  public HashMap viewCache;
  public int circleStatus;
  public s_2 valueListener;
  public d circlesQuery;
  public final g database;
  public final d tokensRef;
  public final d circlesRef;
  public final d usersRef;
  public final DialogHelper dialogHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_join_circle);
    // The dialog is built once and then relabelled. Each step skips silently if the dialog or view
    // is null.
    this.dialogHelper.buildDialog(R.layout.dialog_logout, R.style.CustomDialogWithMargin);
    Dialog log_dialog = this.dialogHelper.dialog;
    if (log_dialog != null) {
      TextView textView = (TextView)log_dialog.findViewById(ViewIds.textView10);
      if (textView != null) {
        textView.setText(this.getString(R.string.join_circle_menu));
      }
    }
    Dialog log_dialog2 = this.dialogHelper.dialog;
    if (log_dialog2 != null) {
      TextView main_text = (TextView)log_dialog2.findViewById(ViewIds.textView11);
      if (main_text != null) {
        // The caution text is shown in red through HTML markup, with the string resources inserted
        // into the HTML.
        main_text.setText(Html.fromHtml(this.getString(R.string.join_circle_alert) + "<br /> <br /><font color=#cc0025>" + this.getString(R.string.caution) + "</font> " + this.getString(R.string.share_circle_alert_desc)));
      }
    }

    Dialog log_dialog3 = this.dialogHelper.dialog;
    if (log_dialog3 != null) {
      TextView noBtn = (TextView)log_dialog3.findViewById(ViewIds.btn_no);
      if (noBtn != null) {
        noBtn.setText(this.getString(R.string.disagree));
      }
    }
    Dialog log_dialog4 = this.dialogHelper.dialog;
    if (log_dialog4 != null) {
      TextView yesBtn = (TextView)log_dialog4.findViewById(ViewIds.btn_yes);
      if (yesBtn != null) {
        yesBtn.setText(getString(R.string.agree));
      }
    }
    Dialog confirmDialog = this.dialogHelper.dialog;
    if (confirmDialog != null) {
      TextView noBtn = (TextView)confirmDialog.findViewById(ViewIds.btn_no);
      if (noBtn != null) {
        // Only the "no" button gets a listener here.
        noBtn.setOnClickListener(new JoinDisagreeClickListener(this));
      }
    }

    this.circlesQuery = this.usersRef.e(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "")).e("circles");
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    boolean isPremium = pref.getBoolean(getString(R.string.is_premium), false);

    // Premium users get the ad container hidden. Everyone else gets a native ad loaded into it.
    if (!isPremium) {
      JoinCircleActivity context = this;
      FrameLayout adContainer = (FrameLayout) findCachedView(ViewIds.native_admob_container);
      NativeAdLoader.loadNativeAd(context, adContainer, R.layout.ad_unified_join, ADUnitPlacements.ADJUST_NATIVE_AM, true, null, null, null, null, 240);
    } else {
      FrameLayout native_admob_container = (FrameLayout) findCachedView(ViewIds.native_admob_container);
      native_admob_container.setVisibility(View.GONE);
    }
    CircleValueListener circleValueListener = new CircleValueListener(this);
    // Kept in a field so this same instance can be detached in onDestroy and onBackPressed.
    this.valueListener = (s_2)circleValueListener;
    l query = this.circlesQuery;
    if (query != null) {
      query.b((s_2)circleValueListener);
    }
    ((OtpView)this.findCachedView(ViewIds.otp_view)).setOtpCompletionListener(new JoinOtpListener(this));

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Detaches the listener. onBackPressed does this as well, so one listener can be detached
    // twice.
    s_2 listener = this.valueListener;
    if (listener != null) {
      l query = this.circlesQuery;
      if (query != null) {
        query.d(listener);
      }
    }

    b0.a.a.a("join_circle_activity-").a("onDestroy");

  }

  @Override
  public void onBackPressed() {
    s_2 listener = this.valueListener;
    if (listener != null) {
      l query = this.circlesQuery;
      if (query != null) {
        query.d(listener);
      }
    }

    // Back closes the screen directly, without calling super.onBackPressed.
    finish();
  }

  /**
   * References are created at construction time, before onCreate. circleStatus starts at -1.
   */
  public JoinCircleActivity() {
    this.database = g.a();
    this.tokensRef = this.database.b("tokens");
    this.circlesRef = this.database.b("circles");
    this.usersRef = this.database.b("users");
    this.circleStatus = -1;
    this.dialogHelper = new DialogHelper(this);
  }

  /**
   * Looks up the entered code under tokens/<token>. TokenLookupListener handles the result.
   */
  public static final void checkToken(JoinCircleActivity activity, String token) {
    activity.tokensRef.e(token).b(new TokenLookupListener(activity));
  }

  // Looks up views by id once and caches them
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    // A cached null counts as a miss, so ids without a view are looked up again on every call.
    View cacheView = (View)this.viewCache.get(id);

    if (cacheView == null) {
      cacheView = this.findViewById(id);
      this.viewCache.put(id, cacheView);
    }
    return cacheView;
  }


}
