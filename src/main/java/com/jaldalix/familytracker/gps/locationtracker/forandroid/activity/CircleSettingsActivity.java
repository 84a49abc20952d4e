/*
 * Shows the settings screen for the circle whose id and name are stored in default shared
 * preferences under "current_circle" and "current_circle_name". While the screen is open, it keeps
 * a Firebase value listener on circles/<id>. The location-sharing switch mirrors the
 * "location_share_flag" preference. showShareDialog asks for consent; setLocationShare then writes
 * the flag and runs the LocationShareHelper callbacks, and when sharing is being turned on without
 * location permission, fine location is requested through Dexter first. Back, saveAndFinish and
 * onDestroy each detach the listener from circles/<current_circle>, reading the id again, so the
 * preference must still hold the id that onCreate used.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.dev.bytes.adsmanager.AdHelpers;
import com.dev.bytes.adsmanager.BannerPlacement;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLCircle;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.rm.rmswitch.RMSwitch;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import listeners.CircleSettingsClickListener;
import timber.log.Timber;

public final class CircleSettingsActivity extends BaseActivity {
    public FLCircle circle;
    /**
     * Created on first lookup. A view that findViewById does not find is stored as null, so the
     * next call misses the cache and searches again.
     */
    public HashMap<Integer, View> viewCache;
    /**
     * Built in every onCreate, but only registered when a circle id is stored. Every removal path
     * checks it for null first.
     */
    public ValueEventListener circleListener;
    public final FirebaseDatabase database;
    /**
     * References are resolved in the constructor, so they exist before onCreate runs.
     */
    public final DatabaseReference circlesRef;
    public final DatabaseReference usersRef;
    public final DialogHelper circleDialog;
    /**
     * Reused by each showShareDialog call and dismissed in onDestroy so that no dialog outlives
     * the window.
     */
    public final DialogHelper shareDialog;

    public CircleSettingsActivity() {
        this.database = FirebaseDatabase.getInstance();
        this.circlesRef = this.database.getReference("circles");
        this.usersRef = this.database.getReference("users");
        this.database.getReference("tokens");
        this.circleDialog = new DialogHelper(this);
        this.shareDialog = new DialogHelper(this);
    }

    /**
     * The flag is written before any callback runs, so callbacks that read it see the new value.
     * Then exactly one of onEnable or onDisable runs, and onAlways runs in both cases. Each static
     * hook is skipped when null. Example: enable=false stores false, runs onDisable if set, then
     * onAlways if set.
     */
    public final void setLocationShare(boolean enable) {
        new FlagStore(this).putBoolean("location_share_flag", enable);
        if (enable) {
            Function0<Unit> onEnable = LocationShareHelper.onEnable;
            if (onEnable != null) {
                onEnable.invoke();
            }
        } else {
            Function0<Unit> onDisable = LocationShareHelper.onDisable;
            if (onDisable != null) {
                onDisable.invoke();
            }
        }
        Function0<Unit> onAlways = LocationShareHelper.onAlways;
        if (onAlways != null) {
            onAlways.invoke();
        }
    }

    /**
     * The dispatcher handles back first. The listener is then detached from the node named by the
     * current preference, which is the node onCreate used only if the id has not changed in
     * between.
     */
    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        ValueEventListener valueListener = this.circleListener;
        if (valueListener != null) {
            this.circlesRef.child(PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")).removeEventListener(valueListener);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the first cached lookup. A lookup made earlier would cache
        // null for that id.
        setContentView(R.layout.activity_circle_settings);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_color_map));
        FrameLayout frameLayout = (FrameLayout) _$_findCachedViewById(R.id.banner);
        AdHelpers.loadBanner(frameLayout, BannerPlacement.BANNER_AD);
        ((TextView) _$_findCachedViewById(R.id.tv_circle_name)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle_name", ""));
        // With no stored flag, the default false leaves the switch off.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("location_share_flag", false)) {
            ((RMSwitch) _$_findCachedViewById(R.id.checkbox_stop)).setChecked(true);
        } else {
            ((RMSwitch) _$_findCachedViewById(R.id.checkbox_stop)).setChecked(false);
        }
        ((RMSwitch) _$_findCachedViewById(R.id.checkbox_stop)).setOnClickListener(new CircleSettingsClickListener(0, this));
        this.circleListener = new CircleValueListener(this);
        String string = PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "");
        // With an empty id, nothing is attached. The removal paths still run their lookup with the
        // same empty id.
        if (!(string.length() == 0)) {
            ValueEventListener valueListener = this.circleListener;
            if (valueListener != null) {
                this.circlesRef.child(PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")).addValueEventListener(valueListener);
            }
        }
        ((TextView) _$_findCachedViewById(R.id.tv_add_circle_member)).setOnClickListener(new CircleSettingsClickListener(1, this));
        ((TextView) _$_findCachedViewById(R.id.tv_delete_circle_member)).setOnClickListener(new CircleSettingsClickListener(2, this));
        ((ImageView) _$_findCachedViewById(R.id.iv_back)).setOnClickListener(new CircleSettingsClickListener(3, this));
        ((ConstraintLayout) _$_findCachedViewById(R.id.constraintLayout_avi)).setOnClickListener(NoOpClickListener.INSTANCE);
        ((TextView) _$_findCachedViewById(R.id.tv_leave_circle)).setOnClickListener(new LeaveCircleListener(this));
        ((TextView) _$_findCachedViewById(R.id.tv_edit_circle_name)).setOnClickListener(new EditCircleNameListener(this));
    }

    /**
     * Both helpers are created in the constructor. Dismissing here covers a dialog still showing
     * when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogHelper dialogHelper = this.shareDialog;
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
        DialogHelper dialogHelper2 = this.circleDialog;
        if (dialogHelper2 != null) {
            dialogHelper2.dismiss();
        }
        // Closed another way than back or saveAndFinish: the circle listener goes here, by the same
        // preference-based id rule.
        ValueEventListener valueListener = this.circleListener;
        if (valueListener != null) {
            this.circlesRef.child(PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")).removeEventListener(valueListener);
        }
    }

    /** Looks a view up once and caches it by id. */
    public View _$_findCachedViewById(int i) {
        // Lazy creation means the map costs nothing until the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * sharing is the state before the user acts. true means the dialog offers to stop sharing, and
     * false means it offers to start. The dialog is rebuilt from dialog_logout on every call. Each
     * access checks both the dialog and the view for null, so a missing view is skipped rather
     * than failing.
     */
    public final void showShareDialog(final boolean sharing) {
        this.shareDialog.create(R.layout.dialog_logout, R.style.CustomDialogWithMargin);
        Dialog dialog1 = this.shareDialog.dialog;
        if (dialog1 != null) {
            TextView s2 = (TextView) dialog1.findViewById(R.id.textView10);
            if (s2 != null) {
                s2.setText(getString(R.string.location_sharing));
            }
        }
        Dialog dialog2 = this.shareDialog.dialog;
        if (dialog2 != null) {
            TextView s5 = (TextView) dialog2.findViewById(R.id.btn_no);
            if (s5 != null) {
                s5.setText(getString(R.string.disagree));
            }
        }
        Dialog dialog3 = this.shareDialog.dialog;
        if (dialog3 != null) {
            TextView s6 = (TextView) dialog3.findViewById(R.id.btn_yes);
            if (s6 != null) {
                s6.setText(getString(R.string.agree));
            }
        }

        // Stopping gets a plain message. Starting gets an HTML message with two line breaks, then
        // the caution word in red, then the sharing warning.
        if (sharing) {
            Dialog dialog4 = this.shareDialog.dialog;
            if (dialog4 != null) {
                TextView s8 = (TextView) dialog4.findViewById(R.id.textView11);
                if (s8 != null) {
                    s8.setText(getString(R.string.location_sharing_alert));
                }
            }
        } else {
            Dialog dialog4 = this.shareDialog.dialog;
            if (dialog4 != null) {
                TextView s9 = (TextView) dialog4.findViewById(R.id.textView11);
                if (s9 != null) {
                    Spanned fromHtml = Html.fromHtml(getString(R.string.location_sharing_on_alert) + "<br /> " + "<br /><font color=#cc0025>" + getString(R.string.caution) + "</font> " + getString(R.string.share_circle_alert_desc));
                    s9.setText(fromHtml);
                }
            }
        }
        Dialog dialog5 = this.shareDialog.dialog;
        if (dialog5 != null) {
            TextView s10 = (TextView) dialog5.findViewById(R.id.btn_no);
            if (s10 != null) {
                // Disagree only closes the dialog. The switch and the flag stay as they were.
                s10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        CircleSettingsActivity.this.shareDialog.dismiss();
                    }
                });
            }
        }

        Dialog dialog6 = this.shareDialog.dialog;
        if (dialog6 != null) {
            TextView s13 = (TextView) dialog6.findViewById(R.id.btn_yes);
            if (s13 != null) {
                s13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // There are three outcomes on agree. When stopping, the switch is cleared
                        // and sharing is disabled at once. When starting with permission already
                        // held, the switch is set and sharing is enabled at once. When starting
                        // without permission, the switch and the flag change later, inside the
                        // Dexter callbacks.
                        if (sharing) {
                            RMSwitch rMSwitch = (RMSwitch) CircleSettingsActivity.this._$_findCachedViewById(R.id.checkbox_stop);
                            rMSwitch.setChecked(false);
                            CircleSettingsActivity.this.setLocationShare(false);
                        } else if (LocationShareHelper.hasLocationPermission(CircleSettingsActivity.this)) {
                            RMSwitch rMSwitch2 = (RMSwitch) CircleSettingsActivity.this._$_findCachedViewById(R.id.checkbox_stop);
                            rMSwitch2.setChecked(true);
                            CircleSettingsActivity.this.setLocationShare(true);
                        } else {
                            Dexter.withActivity(CircleSettingsActivity.this).withPermission("android.permission.ACCESS_FINE_LOCATION").withListener(new PermissionListener() {
                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                                    // This branch is only reached when sharing is false. The flag
                                    // is therefore stored as false, and no LocationShareHelper
                                    // callback runs, unlike setLocationShare.
                                    Timber.tag("permission_activity-").e("Response %s", permissionDeniedResponse != null ? Boolean.valueOf(permissionDeniedResponse.isPermanentlyDenied()) : null);
                                    RMSwitch rMSwitch = (RMSwitch) CircleSettingsActivity.this._$_findCachedViewById(R.id.checkbox_stop);
                                    rMSwitch.setChecked(false);
                                    new FlagStore(CircleSettingsActivity.this).putBoolean("location_share_flag", sharing);
                                }

                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                                    RMSwitch rMSwitch = (RMSwitch) CircleSettingsActivity.this._$_findCachedViewById(R.id.checkbox_stop);
                                    rMSwitch.setChecked(true);
                                    CircleSettingsActivity.this.setLocationShare(true);
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                                    // No rationale is shown. The request simply continues. A null
                                    // token only produces the log line.
                                    if (permissionToken != null) {
                                        permissionToken.continuePermissionRequest();
                                    }
                                    Timber.tag("permission_activity-").e("Response %s", String.valueOf(permissionToken));
                                }
                            }).check();
                        }
                        // check() returns before the user answers, so the dialog closes before
                        // either permission callback fires.
                        CircleSettingsActivity.this.shareDialog.dismiss();
                    }
                });
            }
        }
        this.shareDialog.show();
    }

    /**
     * Hides the loading overlay and detaches the circle listener before finishing. The same
     * removal in onDestroy still runs later, and its null check keeps that second removal from
     * failing.
     */
    public final void saveAndFinish() {
        ConstraintLayout constraintLayout = (ConstraintLayout) _$_findCachedViewById(R.id.constraintLayout_avi);
        constraintLayout.setVisibility(View.GONE);
        ValueEventListener valueListener = this.circleListener;
        if (valueListener != null) {
            this.circlesRef.child(PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")).removeEventListener(valueListener);
        }
        finish();
    }
}
