package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import b.a.a.a.a.a.a.e2;
import b.a.a.a.a.a.a.f2;
import b.a.a.a.a.a.a.g2;
import b.a.a.a.a.a.ViewIds;
import b.a.a.a.a.a.j.DialogHelper;
import b.k.b.c.m.f;
import b.k.b.c.m.i0;
import b.k.b.c.m.k;
import b.k.c.a0.a0_2;
import b.k.c.a0.h0;
import b.k.c.a0.i;
import b.k.c.l.d0.a.w0;
import b.k.c.o.d;
import b.k.c.o.g;
import b.k.d.j;

import com.facebook.internal.t_2;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import unnamed.m;

import x.q.c.h;

/**
 * Settings screen for the stored user, covering name, email, photo, logout or sign-in, and delete.
 * Unlike ProfileActivity, it always reads the user from the "fl_user" preference and uploads each
 * picked photo.
 */
public final class ProfileSettingActivity extends BaseActivity {
    public final g database;
    public final d usersRef;
    public int defaultColor;
    public FLUser user;
    public String userName;
    public final DialogHelper editDialogHelper;
    public String profileStr;
    public final b.k.c.a0.b_2 storage;
    public final i storageRef;
    public final DialogHelper loadDialogHelper;
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_profile_setting);
        this.getWindow().setStatusBarColor(s.i.f.a.c(this, R.color.status_color_map));
        FrameLayout banner = (FrameLayout) this._$_findCachedViewById(ViewIds.banner);
        h.b(banner, "banner");
        r.a.a.a.a.x0(banner, b.h.a.d.c.BANNER_AD);
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString("fl_user", "");
        Object storedUser = (new j()).b(json, FLUser.class);
        b0.a.a.a("profile_activity-").a(b.d.c.a.a.j("value ", storedUser));
        b0.a.a.a("profile_activity-")
                .a(b.d.c.a.a.r("gson ").append((Object) new j().b(json, FLUser.class)).toString());
        String noProfile = null;
        // With no stored user, throw null ends onCreate with a NullPointerException.
        if (storedUser == null) {
            throw null;
        }
        this.user = (FLUser) storedUser;
        b0.a.a.a("profile_activity-").a(b.d.c.a.a.r("circle code ").append(this.user).toString());
        FLUser currentUser = this.user;
        String userId = String.valueOf(currentUser != null ? currentUser.getUser_id() : null);
        FLUser namedUser = this.user;
        this.userName = t_2.D(userId, String.valueOf(namedUser != null ? namedUser.getUser_name() : null));
        FLUser mailUser = this.user;
        String.valueOf(mailUser != null ? mailUser.getUser_email() : null);
        ((TextView) this._$_findCachedViewById(ViewIds.et_name)).setText(this.userName);
        MyApplication.Companion companion = MyApplication.companion;
        Map colorMap = MyApplication.letterColorMap;
        String lowerName = String.valueOf(this.userName).toLowerCase();
        h.b(lowerName, "(this as java.lang.String).toLowerCase()");
        // The first lowercased letter picks the avatar color, and an empty userName makes
        // charAt(0) throw.
        if (colorMap.containsKey(lowerName.charAt(0))) {
            MyApplication.Companion colorCompanion = MyApplication.companion;
            HashMap<Character, Integer> letterColors = MyApplication.letterColorMap;
            String lowerInitialName = String.valueOf(this.userName).toLowerCase();
            h.b(lowerInitialName, "(this as java.lang.String).toLowerCase()");
            Object color = letterColors.get(lowerInitialName.charAt(0));
            // containsKey passed, so null here only means a null value is mapped, which throws.
            if (color == null) {
                h.e();
                throw null;
            }
            this.defaultColor = ((Number) color).intValue();
        } else {
            // A letter with no mapped color uses the constructor's fallback.
            this.defaultColor = -11316396;
        }

        b.f.a.i requestManager = b.f.a.b_2.e(this);
        FLUser profileUser = this.user;
        ((b.f.a.h) ((b.f.a.h) requestManager.k(profileUser != null ? profileUser.getUser_profile() : noProfile)
                .k(b.a.a.a.a.a.e.Avatars.profileAvatar(this, 200, 1, String.valueOf(this.userName), this.defaultColor)))
                .g(b.a.a.a.a.a.e.Avatars.profileAvatar(this, 200, 1, String.valueOf(this.userName), this.defaultColor))).y((CircularImageView) this._$_findCachedViewById(ViewIds.iv_profile));
        ((TextView) this._$_findCachedViewById(ViewIds.et_name)).setOnClickListener(new unnamed.f(0, this));
        ((TextView) this._$_findCachedViewById(ViewIds.tv_email)).setOnClickListener(new unnamed.f(1, this));
        // Guest sessions show the sign-in text in place of logout, and one listener is attached
        // either way.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("guest_login", false)) {
            TextView logoutView = (TextView) this._$_findCachedViewById(ViewIds.tv_logout);
            h.b(logoutView, "tv_logout");
            logoutView.setText(this.getString(R.string.sign_in));
        } else {
            TextView logoutView = (TextView) this._$_findCachedViewById(ViewIds.tv_logout);
            h.b(logoutView, "tv_logout");
            logoutView.setText(this.getString(R.string.logout));
        }

        ((TextView) this._$_findCachedViewById(ViewIds.tv_logout)).setOnClickListener(new b.a.a.a.a.a.a.c(this));
        ((CircularImageView) this._$_findCachedViewById(ViewIds.iv_profile)).setOnClickListener(new e2(this));
        ((ImageView) this._$_findCachedViewById(ViewIds.iv_back)).setOnClickListener(new unnamed.f(2, this));
        ((ConstraintLayout) this._$_findCachedViewById(ViewIds.constraintLayout_delete)).setOnClickListener(new unnamed.f(3, this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK (-1) is handled, and a missing "path" Uri throws.
        if (requestCode == 100 && resultCode == -1) {
            Uri picked;
            if (data != null) {
                picked = (Uri) data.getParcelableExtra("path");
            } else {
                picked = null;
            }

            if (picked == null) {
                h.e();
                throw null;
            }

            try {
                // The bitmap is discarded. An unreadable Uri raises IOException here, which is
                // caught below and skips the upload.
                MediaStore.Images.Media.getBitmap(this.getContentResolver(), picked);
                String path = picked.toString();
                this.profileStr = path;
                Boolean isEmpty;
                // Uri.toString gives a non-null string, so isEmpty is set. An empty path returns
                // without uploading.
                if (path != null) {
                    isEmpty = path.length() == 0;
                } else {
                    isEmpty = null;
                }
                if (isEmpty != null) {
                    if (!isEmpty) {
                        this.uploadProfileImage();
                    }
                    return;
                }
                h.e();
            } catch (IOException exception) {
                exception.printStackTrace();
                return;
            }
            throw null;
        }

    }

    /**
     * Uploads profileStr to "profiles/<user_id>", so each user has one image that every new upload
     * replaces. A missing id gives "profiles/null".
     */
    public final void uploadProfileImage() {
        i storageRef = this.storageRef;
        StringBuilder childPath = new StringBuilder().append("profiles").append('/');
        FLUser user = this.user;
        i profileRef = storageRef.e(childPath.append(user != null ? user.getUser_id() : null).toString());
        h.b(profileRef, "storageRef.child(STORAGE\u2026 + \"/${flUser?.user_id}\")");
        a0_2 uploadTask = profileRef.n(Uri.parse(this.profileStr));
        h.b(uploadTask, "riversRef.putFile(Uri.parse(profileStr))");
        // Failures go to ProfileSettingActivity$a, which only logs them.
        uploadTask.v(ProfileSettingActivity$a.instance);
        // Once uploaded, requests the download URL of the stored image.
        uploadTask.w(new f() {
            @Override
            public void a(Object result) {
                h0.b_2 snapshot = (h0.b_2) result;
                b.k.b.c.m.i<Uri> downloadUrl = profileRef.g();
                // g2 receives the download URL once the request completes.
                g2 listener = new g2<>(ProfileSettingActivity.this);
                i0 task = (i0) downloadUrl;
                // A null download task throws instead of dropping the listener.
                if (task == null) {
                    throw null;
                }
                task.i(k.a, listener);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        b.f.a.b_2.d(this.getApplicationContext()).l();
    }

    // Looks up a view once and caches it by id.
    public View _$_findCachedViewById(int id) {
        // The map is created on first use. Views not found are stored as null and looked up again
        // on each call.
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
     * Camera option 0 with a 1:1 crop and a bitmap capped at 1000 by 1000. The result returns with
     * request code 100.
     */
    public static final void launchCameraPicker(ProfileSettingActivity activity) {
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
     * Gallery option 1 with a 1:1 crop. The extra keys, including "aspect_ratio_Y", must match
     * what ImagePickerActivity reads.
     */
    public static final void launchGalleryPicker(ProfileSettingActivity activity) {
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
     * A null activity throws before the picker dialog is shown.
     */
    public static final void checkPermissionAndPick(ProfileSettingActivity activity) {
        if (activity == null) {
            throw null;
        }
        ImagePickerActivity.showPickerDialog(activity, new f2(activity));
    }

    public static final void loadProfileImage(ProfileSettingActivity activity, String path) {
        // Does nothing once the activity is finishing.
        if (!activity.isFinishing()) {
            ((b.f.a.h) ((b.f.a.h) b.f.a.b_2.e(activity).k(path)
                    .k(b.a.a.a.a.a.e.Avatars.pickedImageAvatar(activity, 200, 1, String.valueOf(activity.userName), activity.defaultColor)))
                    .g(b.a.a.a.a.a.e.Avatars.pickedImageAvatar(activity, 200, 1, String.valueOf(activity.userName), activity.defaultColor)))
                    .y((CircularImageView) activity._$_findCachedViewById(ViewIds.iv_profile));
        }
    }

    /**
     * The dialog is created again on every call. Each lookup tolerates a missing dialog or view
     * and leaves that part unset, so the title, prefilled name and button listeners may be skipped
     * without an error.
     */
    public static final void showEditNameDialog(ProfileSettingActivity activity) {
        activity.editDialogHelper.create(R.layout.dialog_edit_name, R.style.CustomDialogWithMargin);
        activity.editDialogHelper.show();
        Dialog titleDialog = activity.editDialogHelper.dialog;
        if (titleDialog != null) {
            TextView title = (TextView) titleDialog.findViewById(ViewIds.textView7);
            if (title != null) {
                title.setText(activity.getString(R.string.edit));
            }
        }
        Dialog nameDialog = activity.editDialogHelper.dialog;
        if (nameDialog != null) {
            EditText nameInput = (EditText) nameDialog.findViewById(ViewIds.et_circle_name);
            if (nameInput != null) {
                nameInput.setText(activity.userName);
            }
        }
        Dialog saveDialog = activity.editDialogHelper.dialog;
        if (saveDialog != null) {
            TextView saveButton = (TextView) saveDialog.findViewById(ViewIds.btn_save);
            if (saveButton != null) {
                saveButton.setOnClickListener(new m(0, activity));
            }
        }
        Dialog cancelDialog = activity.editDialogHelper.dialog;
        if (cancelDialog != null) {
            TextView cancelButton = (TextView) cancelDialog.findViewById(ViewIds.btn_cancel);
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new m(1, activity));
            }
        }
    }

    /**
     * Storage and Database are set up here the same way as in ProfileActivity. Two DialogHelpers
     * keep the edit-name dialog separate from the other dialog.
     */
    public ProfileSettingActivity() {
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
                Log.e("FirebaseStorage", "Unable to parse bucket:" + bucket, exception);
                throw new IllegalArgumentException("The storage Uri could not be parsed.");
            }
        }
        h.b(firebaseStorage, "FirebaseStorage.getInstance()");
        this.storage = firebaseStorage;
        i reference = this.storage.b();
        h.b(reference, "storage.reference");
        this.storageRef = reference;
        g firebaseDatabase = g.a();
        h.b(firebaseDatabase, "FirebaseDatabase.getInstance()");
        this.database = firebaseDatabase;
        d users = this.database.b("users");
        h.b(users, "database.getReference(USER_REF)");
        this.usersRef = users;
        this.profileStr = "";
        this.userName = "";
        this.defaultColor = -11316396;
        this.editDialogHelper = new DialogHelper(this);
        this.loadDialogHelper = new DialogHelper(this);
    }
}
