/*
 * Lets a user set the display name and photo of their account, then moves on to
 * PermissionActivity. onCreate takes the user from the "fl_user" intent extra or, failing that,
 * from the JSON stored under "fl_user" in default preferences, decrypts the name with the user id,
 * and shows it with the photo or a letter avatar. A photo chosen through ImagePickerActivity comes
 * back in onActivityResult, where it is only shown and its Uri is kept in profileStr. btn_save
 * then encrypts the typed name, uploads the photo if one was picked, merges the user into its node
 * under "users", stores it back to preferences and leaves through goToPermission. The fields user,
 * userName, profileStr and defaultColor carry this state between the callbacks.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.profile.UserUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dev.bytes.adsmanager.ADUnitPlacements;
import com.dev.bytes.adsmanager.AdExtensions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.avatar.AvatarGenerator;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import timber.log.Timber;

public final class ProfileActivity extends AppCompatActivity {
    public final FirebaseDatabase database;
    public final DatabaseReference usersRef;
    /**
     * Plain-text name: decrypted in onCreate, replaced by the typed text on save, and the text the
     * letter avatar is drawn from.
     */
    public String userName;
    /**
     * Uri text of the picked photo; empty means no photo was picked, which saveProfile uses to
     * skip the upload.
     */
    public String profileStr;
    public FLUser user;
    public final DialogHelper dialogHelper;
    /**
     * Avatar background colour, chosen in onCreate from the first letter of userName.
     */
    public int defaultColor;
    public final FirebaseStorage storage;
    public final StorageReference storageRef;
    /**
     * Created lazily by _$_findCachedViewById; maps a view id to the view found for it.
     */
    public HashMap viewCache;

    /**
     * Shows the image at path in iv_profile; while it loads, or if it fails, the letter avatar
     * drawn from userName and defaultColor is shown instead.
     */
    public final void loadProfileImage(String path) {
        Glide.with(this).load(path).placeholder(AvatarGenerator.INSTANCE.avatarImage(this, 200, 1, String.valueOf(userName), defaultColor))
                .error(AvatarGenerator.INSTANCE.avatarImage(this, 200, 1, String.valueOf(userName), defaultColor)).into((CircularImageView) _$_findCachedViewById(R.id.iv_profile));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_profile);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String noProfile = null;
        // The intent extra wins; preferences are read only when it is absent.
        this.user = extras != null ? (FLUser) extras.getParcelable("fl_user") : null;
        Timber.tag("profile_activity-").d("circle code %s", this.user);
        if (this.user == null) {
            // With nothing stored the default is "", which Gson parses to null, so the check below
            // throws a NullPointerException.
            String json = PreferenceManager.getDefaultSharedPreferences(this).getString("fl_user", "");
            Object storedUser = new Gson().fromJson(json, FLUser.class);
            Timber.tag("profile_activity-").d("value " + storedUser);
            Timber.tag("profile_activity-")
                    .d("gson " + new Gson().fromJson(json, FLUser.class));
            if (storedUser == null) {
                throw null;
            }
            this.user = (FLUser) storedUser;
            Timber.tag("profile_activity-").d("circle code %s", this.user);
        }
        FLUser currentUser = this.user;
        String userId = String.valueOf(currentUser != null ? currentUser.getUser_id() : null);
        FLUser namedUser = this.user;
        // user_name is kept encrypted with the user id as key; a null id or name reaches
        // decryptMessage as the text "null".
        this.userName = UserUtils.decryptMessage(userId, String.valueOf(namedUser != null ? namedUser.getUser_name() : null));
        ((EditText) this._$_findCachedViewById(R.id.et_name)).setText(this.userName);
        ((EditText) this._$_findCachedViewById(R.id.et_name)).requestFocus();
        Map colorMap = MyApplication.letterColorMap;
        String lowerName = String.valueOf(this.userName).toLowerCase();
        // Example: userName "Sara" lowers to "sara", so the colour is looked up under 's'; a
        // letter missing from letterColorMap keeps the fallback. An empty name makes charAt(0)
        // throw StringIndexOutOfBoundsException.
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
        // Uses the same placeholder and error avatar as loadProfileImage, so a missing or failing
        // user_profile URL ends on the letter avatar.
        requestManager.load(profileUser != null ? profileUser.getUser_profile() : noProfile)
                .placeholder(AvatarGenerator.INSTANCE.avatarImage(this, 200, 1, String.valueOf(this.userName), this.defaultColor))
                .error(AvatarGenerator.INSTANCE.avatarImage(this, 200, 1, String.valueOf(this.userName), this.defaultColor)).into((CircularImageView) this._$_findCachedViewById(R.id.iv_profile));
        ((ConstraintLayout) this._$_findCachedViewById(R.id.constraintLayout_avi)).setOnClickListener(NoOpClickListener.INSTANCE);
        ((Button) this._$_findCachedViewById(R.id.btn_save)).setOnClickListener(v -> saveProfile(this));
        ((Button) this._$_findCachedViewById(R.id.btn_next)).setOnClickListener(v -> goToPermission(this));
        ((CircularImageView) this._$_findCachedViewById(R.id.iv_profile)).setOnClickListener(v -> checkPermissionAndPick(this));
        // Premium users get no native ad; the container is set to GONE (8), so it takes no space.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.getString(R.string.is_premium), false)) {
            AdExtensions.loadNativeAd(this, (FrameLayout) this._$_findCachedViewById(R.id.native_admob_container), R.layout.ad_unified_profile,
                    ADUnitPlacements.ADJUST_NATIVE_AM, true, null, null, null, "native_ads");
        } else {
            FrameLayout adContainer = (FrameLayout) this._$_findCachedViewById(R.id.native_admob_container);
            adContainer.setVisibility(8);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // onDisable is an optional callback held in a static field; when it is set, it runs on
        // every start.
        Function0<Unit> startCallback = LocationShareHelper.onDisable;
        if (startCallback != null) {
            startCallback.invoke();
        }

        (new FlagStore(this)).setBoolean("login_flag", false);
        (new FlagStore(this)).setBoolean("permission_activity_flag", false);
        (new FlagStore(this)).setBoolean("profile_activity_flag", false);
        // btn_next is hidden (GONE) when "login_flag" in default preferences is true.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("login_flag", false)) {
            Button nextButton = (Button) this._$_findCachedViewById(R.id.btn_next);
            nextButton.setVisibility(8);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the picker launched with request code 100 that end in RESULT_OK (-1)
        // are handled; a cancelled pick changes nothing.
        if (requestCode == 100 && resultCode == -1) {
            Uri picked;
            if (data != null) {
                // ImagePickerActivity returns the image Uri in the "path" extra; a result without
                // it throws a NullPointerException below.
                picked = data.getParcelableExtra("path");
            } else {
                picked = null;
            }

            if (picked == null) {
                throw null;
            }

            try {
                // Lets the IOException handler below compile.
                if (false) {
                    throw (IOException) null;
                }
                // profileStr keeps the picked Uri string. Here the image is only shown; btn_save
                // uploads it.
                this.loadProfileImage(String.valueOf(this.profileStr = picked.toString()));
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Closes this activity and the activities below it in the task that share its affinity,
        // instead of going back to a previous screen.
        this.finishAffinity();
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
     * Ends the loading state that saveProfile started: the overlay is set to GONE and the spinner
     * is hidden.
     */
    public static final void hideLoading(ProfileActivity activity) {
        ViewGroup loadingLayout = (ConstraintLayout) activity._$_findCachedViewById(R.id.constraintLayout_avi);
        loadingLayout.setVisibility(8);
        ((AVLoadingIndicatorView) activity._$_findCachedViewById(R.id.avi)).hide();
    }

    /**
     * Offers camera or gallery through ImagePickerActivity's dialog; either choice ends in
     * onActivityResult with request code 100.
     */
    public static final void checkPermissionAndPick(ProfileActivity activity) {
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
     * Gallery is option 1, with the aspect ratio locked to 1:1 and no size limit.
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
     * Camera is option 0, also locked to 1:1, with the bitmap capped at 1000 by 1000.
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
     * The key is String.valueOf of the user id, so a missing id becomes the text "null". The
     * user's fields are merged into the node, so its other children (circles, account_status,
     * online_status) stay; the local-only fields are not written.
     */
    public static final void saveUser(ProfileActivity activity) {
        DatabaseReference usersRef = activity.usersRef;
        FLUser user = activity.user;
        // The JSON round trip turns the user into a map keyed by its serialized field names, which
        // become the child keys; Gson reads its numbers back as Double.
        Map<String, Object> values = new Gson().fromJson(new Gson().toJson(user), Map.class);
        for (String localOnly : new String[]{"previously_last_updated", "userConnectivity", "userVisibility", "id", "isHeader"}) values.remove(localOnly);
        usersRef.child(String.valueOf(user != null ? user.getUser_id() : null)).updateChildren(values).addOnSuccessListener(result -> {
            // Saved: the stored user is what the other screens read, then on to the next step.
            hideLoading(activity);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fl_user", new Gson().toJson(activity.user)).apply();
            goToPermission(activity);
        });
    }

    /**
     * btn_save: the typed name (stored encrypted with the user's id, as every reader decrypts
     * it) and, when a photo was picked, its upload to "profiles/<user_id>", whose download URL
     * becomes user_profile; then saveUser.
     */
    public static final void saveProfile(ProfileActivity activity) {
        // Order matters: user_name is replaced before any upload, so every saveUser path below
        // writes the new name.
        String name = ((EditText) activity._$_findCachedViewById(R.id.et_name)).getText().toString();
        String userId = String.valueOf(activity.user != null ? activity.user.getUser_id() : null);
        activity.userName = name;
        activity.user.setUser_name(UserUtils.encryptMessage(userId, name));
        ((ConstraintLayout) activity._$_findCachedViewById(R.id.constraintLayout_avi)).setVisibility(View.VISIBLE);
        ((AVLoadingIndicatorView) activity._$_findCachedViewById(R.id.avi)).show();
        // An empty profileStr means no photo was picked on this visit, so the node is saved with
        // its current user_profile.
        if (activity.profileStr.isEmpty()) {
            saveUser(activity);
            return;
        }
        StorageReference profileRef = activity.storageRef.child("profiles/" + userId);
        // A failed upload is logged and the user is still saved, keeping the old user_profile.
        profileRef.putFile(Uri.parse(activity.profileStr))
                .addOnFailureListener(error -> {
                    Timber.tag("profile_activity-").d("error %s", error.getMessage());
                    saveUser(activity);
                })
                .addOnSuccessListener(snapshot -> profileRef.getDownloadUrl().addOnSuccessListener(uri -> {
                    activity.user.setUser_profile(uri.toString());
                    saveUser(activity);
                }));
    }

    /** btn_next, and the end of a save: the location permission step. */
    public static final void goToPermission(ProfileActivity activity) {
        // finish removes this screen, so going back from PermissionActivity does not return to it.
        activity.startActivity(new Intent(activity, PermissionActivity.class));
        activity.finish();
    }

    public ProfileActivity() {
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        this.storage = firebaseStorage;
        StorageReference reference = this.storage.getReference();
        this.storageRef = reference;
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        this.database = firebaseDatabase;
        DatabaseReference users = this.database.getReference("users");
        this.usersRef = users;
        // An empty profileStr is the no-photo state that saveProfile checks; the fallback colour
        // holds until onCreate picks one by letter.
        this.profileStr = "";
        this.userName = "";
        this.dialogHelper = new DialogHelper(this);
        this.defaultColor = -11316396;
    }
}
