/*
 * Shows a circle-name field, a list of suggested names and a consent dialog whose agree button
 * leads to circle creation. For the life of the screen it listens on users/<user_id>/circles, and
 * it removes that listener on back and in onDestroy. createCircle draws a random six-letter
 * uppercase code and passes it, with the circle and owner names, to a listener on tokens/<code>.
 * For users without the premium preference, it loads a native ad, and also an interstitial when
 * circle_intro_flag is set. hideLoading hides the progress overlay.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dev.bytes.adsmanager.ADUnitPlacements;
import com.dev.bytes.adsmanager.AdExtensions;
import com.dev.bytes.adsmanager.InterAdPair;
import com.dev.bytes.adsmanager.InterAdsManagerKt;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.adapter.SuggestionAdapter;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.data.SuggestionData;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public final class CreateCircleActivity extends BaseActivity {
    public String code;
    /**
     * Field initializers run in textual order. database must come before the three references
     * built from it, and suggestions must come before the adapter that receives it.
     */
    public final FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * The adapter holds this same list object, so names added in onCreate are the adapter's data.
     */
    public ArrayList<String> suggestions = new ArrayList<>();
    public final DatabaseReference tokensRef = this.database.getReference("tokens");

    public final DatabaseReference circlesRef = this.database.getReference("circles");
    public final DatabaseReference usersRef = this.database.getReference("users");
    public final DialogHelper dialogHelper = new DialogHelper(this);

    /**
     * Starts at -1, which is outside any list position.
     */
    public int selectedIndex = -1;
    public final SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this.suggestions, "create_circle_activity-", this);

    public ValueEventListener circleListener;
    public InterAdPair interAd;
    /**
     * Set in onCreate from the stored user_id. It stays null before then, which is why every use
     * checks it.
     */
    public DatabaseReference userCirclesRef;
    public HashMap<Integer, View> viewCache;

    /**
     * super is not called. The listener is removed and the overlay hidden before finish().
     */
    @Override
    public void onBackPressed() {
        ValueEventListener valueListener = this.circleListener;
        if (valueListener != null) {
            DatabaseReference databaseReference = this.userCirclesRef;
            if (databaseReference != null) {
                databaseReference.removeEventListener(valueListener);
            }
        }
        hideLoading();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_create_circle);
        // The path is users/<user_id>/circles, using whatever id the preference holds at this
        // moment.
        this.userCirclesRef = this.usersRef.child(PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "")).child("circles");
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_color_map));
        Timber.tag("create_circle_activity-").d(String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("login_flag", false)));
        // The dialog is built once here and shown by the create button.
        this.dialogHelper.create(R.layout.dialog_logout, R.style.CustomDialogWithMargin);
        Dialog dialog1 = this.dialogHelper.dialog;
        if (dialog1 != null) {
            TextView s = (TextView) dialog1.findViewById(R.id.textView10);
            if (s != null) {
                s.setText(getString(R.string.create_circle_menu));
            }
        }
        Dialog dialog2 = this.dialogHelper.dialog;
        if (dialog2 != null) {
            TextView s2 = (TextView) dialog2.findViewById(R.id.textView11);
            if (s2 != null) {
                Spanned fromHtml = Html.fromHtml(getString(R.string.create_circle_alert) + "<br /> " + "<br /><font color=#cc0025>" + getString(R.string.caution) + "</font> " + getString(R.string.share_circle_alert_desc));
                s2.setText(fromHtml);
            }
        }
        Dialog dialog3 = this.dialogHelper.dialog;
        if (dialog3 != null) {
            TextView s3 = (TextView) dialog3.findViewById(R.id.btn_no);
            if (s3 != null) {
                s3.setText(getString(R.string.disagree));
            }
        }
        Dialog dialog4 = this.dialogHelper.dialog;
        if (dialog4 != null) {
            TextView s4 = (TextView) dialog4.findViewById(R.id.btn_yes);
            if (s4 != null) {
                s4.setText(getString(R.string.agree));
            }
        }
        Dialog dialog5 = this.dialogHelper.dialog;
        if (dialog5 != null) {
            TextView s5 = (TextView) dialog5.findViewById(R.id.btn_no);
            if (s5 != null) {
                s5.setOnClickListener(new DialogNoClickListener(this));
            }
        }
        Dialog dialog6 = this.dialogHelper.dialog;
        if (dialog6 != null) {
            TextView s6 = (TextView) dialog6.findViewById(R.id.btn_yes);
            if (s6 != null) {
                s6.setOnClickListener(new DialogYesClickListener(this));
            }
        }
        // Create asks for consent first; "agree" creates the circle.
        ((Button) _$_findCachedViewById(R.id.btn_create_circle)).setOnClickListener(v -> this.dialogHelper.show());
        // Each onCreate appends the full NAMES set to this instance's list.
        for (String name : SuggestionData.NAMES) {
            this.suggestions.add(name);
        }
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recyclerView_suggestion);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.recyclerView_suggestion);
        recyclerView2.setAdapter(this.suggestionAdapter);
        // The premium preference key comes from a string resource, not a literal.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.is_premium), false)) {
            FrameLayout nativeContainer = (FrameLayout) _$_findCachedViewById(R.id.native_admob_container);
            AdExtensions.loadNativeAd(this, nativeContainer, R.layout.ad_unfied_medium, ADUnitPlacements.ADJUST_NATIVE_AM, false, null, null, null, null);
        }
        // The interstitial needs both conditions: the user is not premium and circle_intro_flag is
        // true.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.is_premium), false) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("circle_intro_flag", false)) {
            InterAdsManagerKt.loadInterAd(this, ADUnitPlacements.INTER_AD, false, new InterAdLoadedListener(this), new InterAdFailedListener(this), null);
        }
        // Unlike the circle settings screen, this listener is always attached, because
        // userCirclesRef was set a few lines above.
        this.circleListener = new CreateCircleValueListener(this);
        ValueEventListener valueListener = this.circleListener;
        if (valueListener != null) {
            DatabaseReference databaseReference = this.userCirclesRef;
            if (databaseReference != null) {
                databaseReference.addValueEventListener(valueListener);
            }
        }
        this.suggestionAdapter.listener = new CircleSuggestionListener(this);
        ((EditText) _$_findCachedViewById(R.id.et_create_circle)).addTextChangedListener(new CircleNameWatcher(this));
        ((ImageView) _$_findCachedViewById(R.id.iv_back)).setOnClickListener(new BackClickListener(this));
        ((ConstraintLayout) _$_findCachedViewById(R.id.constraintLayout_avi)).setOnClickListener(NoOpClickListener.INSTANCE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removal and hiding of the overlay happen after super.onDestroy. Both are null-guarded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ValueEventListener valueListener = this.circleListener;
        if (valueListener != null) {
            DatabaseReference databaseReference = this.userCirclesRef;
            if (databaseReference != null) {
                databaseReference.removeEventListener(valueListener);
            }
        }
        hideLoading();
    }

    /** Looks a view up once and caches it by id. */
    public View _$_findCachedViewById(int i) {
        // Created on first lookup. Views not found are cached as null and searched again on the
        // next call.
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

    /** Picks a random six-letter code and checks it against the stored tokens. */
    public static final void createCircle(CreateCircleActivity createCircleActivity, String circleName, String ownerName) {
        // nextInt(26) yields 0..25, so each of the six positions is one of the 26 capitals. That
        // gives 26^6 = 308,915,776 possible codes. Example: indices 2,14,3,4,23,24 give "CODEXY".
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(6);
        for (int i = 0; i < 6; i++) {
            sb.append(alphabet.charAt(random.nextInt(26)));
        }
        String randomCode = sb.toString();
        Timber.tag("create_circle_activity-").d("random string %s", randomCode);
        DatabaseReference databaseReference = createCircleActivity.tokensRef;
        // The listener receives the current value of tokens/<code> and later changes to it. The
        // code and both names are handed to it for whatever it decides.
        databaseReference.child(String.valueOf(randomCode)).addValueEventListener(new CircleCodeListener(createCircleActivity, randomCode, ownerName, circleName));
    }

    /**
     * Hides the overlay, so it takes no space. The spinner is also stopped.
     */
    public final void hideLoading() {
        // The overlay goes to GONE, so it also stops taking layout space.
        ConstraintLayout constraintLayout = (ConstraintLayout) _$_findCachedViewById(R.id.constraintLayout_avi);
        constraintLayout.setVisibility(View.GONE);
        ((AVLoadingIndicatorView) _$_findCachedViewById(R.id.avi)).hide();
    }
}
