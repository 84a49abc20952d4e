/*
 * A settings screen where a signed-in user views and edits their name and photo, and reaches
 * logout or sign-in and account deletion. onCreate reads the user only from the "fl_user" JSON in
 * default preferences, decrypts the name with the user id, and shows it with the photo or a letter
 * avatar. Each edit is saved as soon as it is made: the name through showEditNameDialog, and the
 * photo through the picker, onActivityResult and uploadProfileImage. Each of these writes a single
 * child of the user's node under "users" and rewrites the stored user. The fields user, userName,
 * profileStr and defaultColor hold this state between the callbacks.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.profile.UserUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dev.bytes.adsmanager.AdHelpers;
import com.dev.bytes.adsmanager.BannerPlacement;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.avatar.AvatarGenerator;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public final class ProfileSettingActivity extends BaseActivity {
    public final FirebaseDatabase database;
    public final DatabaseReference usersRef;
    public int defaultColor;
    public FLUser user;
    public String userName;
    /**
     * Used for the edit-name dialog; it is a separate instance from logoutDialogHelper.
     */
    public final DialogHelper editDialogHelper;
    /**
     * Uri text of the last picked photo, set in onActivityResult and read by uploadProfileImage.
     */
    public String profileStr;
    public final FirebaseStorage storage;
    public final StorageReference storageRef;
    public final DialogHelper logoutDialogHelper;
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_profile_setting);
        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_color_map));
        FrameLayout banner = (FrameLayout) this._$_findCachedViewById(R.id.banner);
        // A banner ad is loaded into the banner container on every create.
        AdHelpers.loadBanner(banner, BannerPlacement.BANNER_AD);
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString("fl_user", "");
        // There is no intent extra here: the stored JSON is the only source, and with nothing
        // stored Gson returns null and the check below throws a NullPointerException.
        Object storedUser = (new Gson()).fromJson(json, FLUser.class);
        Timber.tag("profile_activity-").d("value " + storedUser);
        Timber.tag("profile_activity-")
                .d("gson " + new Gson().fromJson(json, FLUser.class));
        String noProfile = null;
        if (storedUser == null) {
            throw null;
        }
        this.user = (FLUser) storedUser;
        Timber.tag("profile_activity-").d("circle code " + this.user);
        FLUser currentUser = this.user;
        String userId = String.valueOf(currentUser != null ? currentUser.getUser_id() : null);
        FLUser namedUser = this.user;
        // The name is decrypted with the user id; showEditNameDialog encrypts with the same id
        // when saving.
        this.userName = UserUtils.decryptMessage(userId, String.valueOf(namedUser != null ? namedUser.getUser_name() : null));
        ((TextView) this._$_findCachedViewById(R.id.et_name)).setText(this.userName);
        Map colorMap = MyApplication.letterColorMap;
        String lowerName = String.valueOf(this.userName).toLowerCase();
        // Example: "Omar" looks up 'o' in letterColorMap; a letter missing from it keeps the
        // fallback, and an empty name throws StringIndexOutOfBoundsException at charAt(0).
        if (colorMap.containsKey(lowerName.charAt(0))) {
            HashMap<Character, Integer> letterColors = MyApplication.letterColorMap;
            String lowerInitialName = String.valueOf(this.userName).toLowerCase();
            Object color = letterColors.get(lowerInitialName.charAt(0));
            if (color == null) {
                throw null;
            }
            this.defaultColor = ((Number) color).intValue();
        } else {
            this.defaultColor = -11316396;
        }

        RequestManager requestManager = Glide.with(this);
        FLUser profileUser = this.user;
        // A null or failing user_profile URL ends on the letter avatar.
        requestManager.load(profileUser != null ? profileUser.getUser_profile() : noProfile)
                .placeholder(AvatarGenerator.INSTANCE.avatarImage(this, 200, 1, String.valueOf(this.userName), this.defaultColor))
                .error(AvatarGenerator.INSTANCE.avatarImage(this, 200, 1, String.valueOf(this.userName), this.defaultColor)).into((CircularImageView) this._$_findCachedViewById(R.id.iv_profile));
        ((TextView) this._$_findCachedViewById(R.id.et_name)).setOnClickListener(v -> showEditNameDialog(this));
        ((TextView) this._$_findCachedViewById(R.id.tv_email)).setOnClickListener(NoOpClickListener.INSTANCE);
        // Guest sessions see the sign-in label on the same view; both labels use one
        // LogoutClickListener.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("guest_login", false)) {
            TextView logoutView = (TextView) this._$_findCachedViewById(R.id.tv_logout);
            logoutView.setText(this.getString(R.string.sign_in));
        } else {
            TextView logoutView = (TextView) this._$_findCachedViewById(R.id.tv_logout);
            logoutView.setText(this.getString(R.string.logout));
        }

        ((TextView) this._$_findCachedViewById(R.id.tv_logout)).setOnClickListener(new LogoutClickListener(this, this.logoutDialogHelper));
        ((CircularImageView) this._$_findCachedViewById(R.id.iv_profile)).setOnClickListener(v -> checkPermissionAndPick(this));
        ((ImageView) this._$_findCachedViewById(R.id.iv_back)).setOnClickListener(v -> onBackPressed());
        ((ConstraintLayout) this._$_findCachedViewById(R.id.constraintLayout_delete)).setOnClickListener(v -> startActivity(new Intent(this, DeleteAccountActivity.class)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 comes from both picker launchers, and RESULT_OK is -1; any other result
        // is ignored.
        if (requestCode == 100 && resultCode == -1) {
            Uri picked;
            if (data != null) {
                picked = data.getParcelableExtra("path");
            } else {
                picked = null;
            }

            if (picked == null) {
                throw null;
            }

            try {
                // The bitmap is read and then dropped: an unreadable Uri throws IOException here,
                // and the method returns before profileStr is set or anything is uploaded.
                MediaStore.Images.Media.getBitmap(this.getContentResolver(), picked);
                String path = picked.toString();
                this.profileStr = path;
                Boolean isEmpty;
                // toString never returns null, so this always takes the non-null branch; an empty
                // path skips the upload.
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
            } catch (IOException exception) {
                exception.printStackTrace();
                return;
            }
            throw null;
        }

    }

    /**
     * Uploads profileStr to "profiles/<user_id>" in storage, the same path ProfileActivity uses,
     * so a new upload replaces the earlier file there.
     */
    public final void uploadProfileImage() {
        StorageReference storageRef = this.storageRef;
        StringBuilder childPath = new StringBuilder().append("profiles").append('/');
        FLUser user = this.user;
        // A null user gives the path "profiles/null", since StringBuilder appends null as that
        // text.
        StorageReference profileRef = storageRef.child(childPath.append(user != null ? user.getUser_id() : null).toString());
        UploadTask uploadTask = profileRef.putFile(Uri.parse(this.profileStr));
        // Failures are only logged.
        uploadTask.addOnFailureListener(error -> Timber.tag("profile_activity-").d("error %s", error.getMessage()));
        // Once uploaded, requests the download URL of the stored image.
        uploadTask.addOnSuccessListener(snapshot -> {
            Task<Uri> downloadUrl = profileRef.getDownloadUrl();
            // The download URL becomes the user's photo: in the user node, the stored user and
            // the avatar.
            downloadUrl.addOnSuccessListener(uri -> {
                String url = uri.toString();
                String userId = String.valueOf(this.user != null ? this.user.getUser_id() : null);
                // setValue on this single child leaves the node's other children as they are.
                this.usersRef.child(userId).child("user_profile").setValue(url);
                this.user.setUser_profile(url);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("fl_user", new Gson().toJson(this.user)).apply();
                // Goes through the static loader, which skips the load if the activity is already
                // finishing.
                loadProfileImage(this, url);
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears Glide's in-memory cache for the whole app, dropping the photo and avatar bitmaps
        // held there.
        Glide.get(this.getApplicationContext()).clearMemory();
    }

    // Looks up a view once and caches it by id.
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        // A null lookup result is stored too, but it reads as a miss, so findViewById runs again
        // on the next call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Camera is option 0, locked to 1:1, with the bitmap capped at 1000 by 1000.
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
     * Gallery is option 1, with the aspect ratio locked to 1:1 and no size limit.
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
     * Offers camera or gallery through ImagePickerActivity's dialog; either choice ends in
     * onActivityResult with request code 100.
     */
    public static final void checkPermissionAndPick(ProfileSettingActivity activity) {
        if (activity == null) {
            throw null;
        }
        ImagePickerActivity.showPickerDialog(activity, new ImagePickerActivity.PickerListener() {
            @Override
            public void onTakeCamera() {
                launchCameraPicker(activity);
            }

            @Override
            public void onChooseGallery() {
                launchGalleryPicker(activity);
            }
        });
    }

    /**
     * Called from the upload callback, which can arrive after the user has left; finishing
     * activities are skipped because Glide rejects loads for a destroyed activity.
     */
    public static final void loadProfileImage(ProfileSettingActivity activity, String path) {
        if (!activity.isFinishing()) {
            Glide.with(activity).load(path)
                    .placeholder(AvatarGenerator.INSTANCE.avatarImage(activity, 200, 1, String.valueOf(activity.userName), activity.defaultColor))
                    .error(AvatarGenerator.INSTANCE.avatarImage(activity, 200, 1, String.valueOf(activity.userName), activity.defaultColor))
                    .into((CircularImageView) activity._$_findCachedViewById(R.id.iv_profile));
        }
    }

    public static final void showEditNameDialog(ProfileSettingActivity activity) {
        // The dialog is created from dialog_edit_name and shown before its views are looked up, so
        // the dialog field is set by then; each lookup below is null-guarded.
        activity.editDialogHelper.create(R.layout.dialog_edit_name, R.style.CustomDialogWithMargin);
        activity.editDialogHelper.show();
        Dialog titleDialog = activity.editDialogHelper.dialog;
        if (titleDialog != null) {
            TextView title = (TextView) titleDialog.findViewById(R.id.textView7);
            if (title != null) {
                // The title comes from here, not from the dialog layout.
                title.setText(activity.getString(R.string.edit));
            }
        }
        Dialog nameDialog = activity.editDialogHelper.dialog;
        if (nameDialog != null) {
            EditText nameInput = (EditText) nameDialog.findViewById(R.id.et_circle_name);
            if (nameInput != null) {
                nameInput.setText(activity.userName);
            }
        }
        Dialog saveDialog = activity.editDialogHelper.dialog;
        if (saveDialog != null) {
            TextView saveButton = (TextView) saveDialog.findViewById(R.id.btn_save);
            if (saveButton != null) {
                // Saves the typed name: encrypted with the user's id in the user node and the
                // stored user, shown as typed.
                saveButton.setOnClickListener(v -> {
                    EditText nameInput = (EditText) saveDialog.findViewById(R.id.et_circle_name);
                    // If the input view is missing, the current name is saved again.
                    String name = nameInput != null ? nameInput.getText().toString() : activity.userName;
                    String userId = String.valueOf(activity.user != null ? activity.user.getUser_id() : null);
                    String encrypted = UserUtils.encryptMessage(userId, name);
                    // The database write is not awaited; preferences and the screen are updated at
                    // once.
                    activity.usersRef.child(userId).child("user_name").setValue(encrypted);
                    activity.user.setUser_name(encrypted);
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fl_user", new Gson().toJson(activity.user)).apply();
                    activity.userName = name;
                    ((TextView) activity._$_findCachedViewById(R.id.et_name)).setText(name);
                    activity.editDialogHelper.dismiss();
                });
            }
        }
        Dialog cancelDialog = activity.editDialogHelper.dialog;
        if (cancelDialog != null) {
            TextView cancelButton = (TextView) cancelDialog.findViewById(R.id.btn_cancel);
            if (cancelButton != null) {
                // Cancel only dismisses the dialog; nothing is saved.
                cancelButton.setOnClickListener(v -> activity.editDialogHelper.dismiss());
            }
        }
    }

    public ProfileSettingActivity() {
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        this.storage = firebaseStorage;
        StorageReference reference = this.storage.getReference();
        this.storageRef = reference;
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        this.database = firebaseDatabase;
        DatabaseReference users = this.database.getReference("users");
        this.usersRef = users;
        // profileStr stays empty until a photo is picked, and the fallback colour holds until
        // onCreate picks one by letter.
        this.profileStr = "";
        this.userName = "";
        this.defaultColor = -11316396;
        this.editDialogHelper = new DialogHelper(this);
        this.logoutDialogHelper = new DialogHelper(this);
    }
}
