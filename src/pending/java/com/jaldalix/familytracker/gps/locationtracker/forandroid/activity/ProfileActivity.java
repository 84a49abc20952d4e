package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import b.a.a.a.a.a.a.e;
import b.a.a.a.a.a.a.t1;
import b.a.a.a.a.a.a.u1;
import b.a.a.a.a.a.a.v1;
import b.a.a.a.a.a.a.w1;
import b.a.a.a.a.a.a.x1;
import b.a.a.a.a.a.ViewIds;
import b.a.a.a.a.a.j.DialogHelper;
import b.a.a.a.a.a.j.FlagStore;
import b.k.c.a0.i;
import b.k.c.l.d0.a.w0;
import b.k.c.o.d;
import b.k.c.o.g;
import b.k.d.j;

import com.dev.bytes.adsmanager.ADUnitPlacements;
import com.facebook.internal.t_2;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import s.b.k.h;

import x.l;

/**
 * Profile setup screen. The user comes from the "fl_user" intent extra, or else from the "fl_user"
 * JSON saved in default preferences.
 */
public final class ProfileActivity extends h {
    public final g database;
    public final d usersRef;
    public String userName;
    public String profileStr;
    public FLUser user;
    public final DialogHelper dialogHelper;
    public int defaultColor;
    public final b.k.c.a0.b_2 storage;
    public final i storageRef;
    public HashMap viewCache;

    /**
     * Loads path into iv_profile. The same 200-size initials avatar of userName is built twice in
     * the chain, so both calls must change together.
     */
    public final void loadProfileImage(String path) {
        ((b.f.a.h) ((b.f.a.h) b.f.a.b_2.e(this).k(path).k(b.a.a.a.a.a.e.Avatars.initialsAvatar(this, 200, 1, String.valueOf(userName))))
                .g(b.a.a.a.a.a.e.Avatars.initialsAvatar(this, 200, 1, String.valueOf(userName)))).y((CircularImageView) _$_findCachedViewById(ViewIds.iv_profile));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_profile);
        Intent intent = getIntent();
        x.q.c.h.b(intent, "intent");
        Bundle extras = intent.getExtras();
        String noProfile = null;
        this.user = extras != null ? (FLUser) extras.getParcelable("fl_user") : null;
        b0.a.a.a("profile_activity-").a("circle code %s", this.user);
        // The extra takes priority, and the stored JSON is read only when no user was passed in.
        if (this.user == null) {
            String json = PreferenceManager.getDefaultSharedPreferences(this).getString("fl_user", "");
            Object storedUser = new j().b(json, FLUser.class);
            b0.a.a.a("profile_activity-").a(b.d.c.a.a.j("value ", storedUser));
            b0.a.a.a("profile_activity-")
                    .a(b.d.c.a.a.r("gson ").append((Object) new j().b(json, FLUser.class)).toString());
            // If the stored JSON yields no user, throw null ends onCreate with a
            // NullPointerException.
            if (storedUser == null) {
                throw null;
            }
            this.user = (FLUser) storedUser;
            b0.a.a.a("profile_activity-").a("circle code %s", this.user);
        }
        FLUser currentUser = this.user;
        // String.valueOf turns a missing id or name into the text "null", never a Java null.
        String userId = String.valueOf(currentUser != null ? currentUser.getUser_id() : null);
        FLUser namedUser = this.user;
        this.userName = t_2.D(userId, String.valueOf(namedUser != null ? namedUser.getUser_name() : null));
        ((EditText) this._$_findCachedViewById(ViewIds.et_name)).setText(this.userName);
        ((EditText) this._$_findCachedViewById(ViewIds.et_name)).requestFocus();
        MyApplication.Companion companion = MyApplication.companion;
        Map colorMap = MyApplication.letterColorMap;
        // The first letter of the lowercased name selects the avatar color. An empty userName
        // makes charAt(0) throw StringIndexOutOfBoundsException.
        String lowerName = String.valueOf(this.userName).toLowerCase();
        x.q.c.h.b(lowerName, "(this as java.lang.String).toLowerCase()");
        if (colorMap.containsKey(lowerName.charAt(0))) {
            MyApplication.Companion colorCompanion = MyApplication.companion;
            HashMap<Character, Integer> letterColors = MyApplication.letterColorMap;
            String lowerInitialName = String.valueOf(this.userName).toLowerCase();
            x.q.c.h.b(lowerInitialName, "(this as java.lang.String).toLowerCase()");
            Object color = letterColors.get(lowerInitialName.charAt(0));
            // containsKey already passed, so null here only means the letter maps to a null value,
            // which throws.
            if (color == null) {
                x.q.c.h.e();
                throw null;
            }
            this.defaultColor = ((Number) color).intValue();
        } else {
            // A letter with no mapped color uses the same constant the constructor sets.
            this.defaultColor = -11316396;
        }
        b.f.a.i requestManager = b.f.a.b_2.e(this);
        FLUser profileUser = this.user;
        ((b.f.a.h) ((b.f.a.h) requestManager.k(profileUser != null ? profileUser.getUser_profile() : noProfile)
                .k(b.a.a.a.a.a.e.Avatars.profileAvatar(this, 200, 1, String.valueOf(this.userName), this.defaultColor)))
                .g(b.a.a.a.a.a.e.Avatars.profileAvatar(this, 200, 1, String.valueOf(this.userName), this.defaultColor))).y((CircularImageView) this._$_findCachedViewById(ViewIds.iv_profile));
        ((ConstraintLayout) this._$_findCachedViewById(ViewIds.constraintLayout_avi)).setOnClickListener(u1.f);
        ((Button) this._$_findCachedViewById(ViewIds.btn_save)).setOnClickListener(new v1(this));
        ((Button) this._$_findCachedViewById(ViewIds.btn_next)).setOnClickListener(new e(this));
        ((CircularImageView) this._$_findCachedViewById(ViewIds.iv_profile)).setOnClickListener(new w1(this));
        // Premium users get the ad container hidden (8 is View.GONE, so it takes no space).
        // Everyone else gets a native ad loaded into it.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.getString(R.string.is_premium), false)) {
            r.a.a.a.a.C0(this, (FrameLayout) this._$_findCachedViewById(ViewIds.native_admob_container), R.layout.ad_unified_profile,
                    ADUnitPlacements.ADJUST_NATIVE_AM, true, null, null, null, "native_ads");
        } else {
            FrameLayout adContainer = (FrameLayout) this._$_findCachedViewById(ViewIds.native_admob_container);
            x.q.c.h.b(adContainer, "native_admob_container");
            adContainer.setVisibility(8);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        x.q.b.a<l> startCallback = t_2.c;
        if (startCallback != null) {
            l unit = (l) startCallback.invoke();
        }

        (new FlagStore(this)).setBoolean("login_flag", false);
        (new FlagStore(this)).setBoolean("permission_activity_flag", false);
        (new FlagStore(this)).setBoolean("profile_activity_flag", false);
        // The three FlagStore writes above run first. This check sees them only if FlagStore
        // writes to these same default preferences.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("login_flag", false)) {
            Button nextButton = (Button) this._$_findCachedViewById(ViewIds.btn_next);
            x.q.c.h.b(nextButton, "btn_next");
            nextButton.setVisibility(8);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code both picker launchers use, and -1 is Activity.RESULT_OK.
        // Cancelled results and other requests are ignored.
        if (requestCode == 100 && resultCode == -1) {
            Uri picked;
            if (data != null) {
                picked = (Uri) data.getParcelableExtra("path");
            } else {
                picked = null;
            }

            // A success result with no "path" Uri throws.
            if (picked == null) {
                x.q.c.h.e();
                throw null;
            }

            try {
                // Lets the IOException handler below compile.
                if (false) {
                    throw (IOException) null;
                }
                // profileStr keeps the picked Uri string. Here the image is only shown, not
                // uploaded.
                this.loadProfileImage(String.valueOf(this.profileStr = picked.toString()));
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // finishAffinity also closes the activities beneath this one in the task, so back leaves
        // the app instead of returning to the previous screen.
        ExitHelper.onExit();
        this.finishAffinity();
    }

    // Looks up a view once and caches it by id.
    public View _$_findCachedViewById(int id) {
        // The map is created on first use. A missing view is stored as null, so it is looked up
        // again on every call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Hides the loading overlay and stops its indicator; the activity is passed in explicitly.
     */
    public static final void hideLoading(ProfileActivity activity) {
        ViewGroup loadingLayout = (ConstraintLayout) activity._$_findCachedViewById(ViewIds.constraintLayout_avi);
        x.q.c.h.b(loadingLayout, "constraintLayout_avi");
        loadingLayout.setVisibility(8);
        ((AVLoadingIndicatorView) activity._$_findCachedViewById(ViewIds.avi)).hide();
    }

    /**
     * A null activity throws before the picker dialog is shown.
     */
    public static final void checkPermissionAndPick(ProfileActivity activity) {
        if (activity == null) {
            throw null;
        }
        ImagePickerActivity.showPickerDialog(activity, new x1(activity));
    }

    /**
     * Gallery option 1 with a locked 1:1 crop; the result returns with request code 100. The extra
     * keys, including the capital Y in "aspect_ratio_Y", must match exactly what
     * ImagePickerActivity reads.
     */
    public static final void launchGalleryPicker(ProfileActivity activity) {
        if (activity == null) {
            throw null;
        }
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Camera option 0, with the same 1:1 crop and request code, and the bitmap capped at 1000 by
     * 1000.
     */
    public static final void launchCameraPicker(ProfileActivity activity) {
        if (activity == null) {
            throw null;
        }
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * The key is String.valueOf of the user id, so a missing id becomes the text "null".
     */
    public static final void saveUser(ProfileActivity activity) {
        d usersRef = activity.usersRef;
        FLUser user = activity.user;
        usersRef.e(String.valueOf(user != null ? user.getUser_id() : null)).h(activity.user).h(new t1<>(activity));
    }

    public ProfileActivity() {
        b.k.c.d app = b.k.c.d.c();
        t_2.e(true, "You must call FirebaseApp.initialize() first.");
        t_2.e(true, "Null is not a valid value for the FirebaseApp.");
        app.a();
        String bucket = app.c_3.f;
        b.k.c.a0.b_2 firebaseStorage;
        if (bucket == null) {
            firebaseStorage = b.k.c.a0.b_2.a(app, null);
        } else {
            try {
                app.a();
                firebaseStorage = b.k.c.a0.b_2.a(app, w0.c0(app, "gs://" + app.c_3.f));
            } catch (UnsupportedEncodingException exception) {
                // A bucket name that cannot be parsed becomes IllegalArgumentException, so the
                // activity cannot be constructed.
                Log.e("FirebaseStorage", "Unable to parse bucket:" + bucket, exception);
                throw new IllegalArgumentException("The storage Uri could not be parsed.");
            }
        }

        x.q.c.h.b(firebaseStorage, "FirebaseStorage.getInstance()");
        this.storage = firebaseStorage;
        i reference = this.storage.b();
        x.q.c.h.b(reference, "storage.reference");
        this.storageRef = reference;
        g firebaseDatabase = g.a();
        x.q.c.h.b(firebaseDatabase, "FirebaseDatabase.getInstance()");
        this.database = firebaseDatabase;
        // usersRef points at "users", and saveUser writes below it.
        d users = this.database.b("users");
        x.q.c.h.b(users, "database.getReference(USER_REF)");
        this.usersRef = users;
        this.profileStr = "";
        this.userName = "";
        this.dialogHelper = new DialogHelper(this);
        this.defaultColor = -11316396;
    }
}
