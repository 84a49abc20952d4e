/*
 * Lists the members of the current circle in a RecyclerView, with buttons to remove and add
 * members and a back arrow. The constructor builds the Firebase references, the users list and an
 * adapter over that list before onCreate runs. When "current_circle" is non-empty, onCreate
 * attaches MembersListener to circles/<id>/members. Both the reference and the listener are kept,
 * so onDestroy can detach exactly that registration.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.adapter.MemberAdapter;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

import listeners.DeleteMemberClickListener;

public final class DeleteCircleMemberActivity extends BaseActivity {
    /**
     * Wraps the users list itself, so changes to users are what the adapter shows.
     */
    public final MemberAdapter adapter;
    public final DatabaseReference circlesRef;
    public final FirebaseDatabase database;

    public final DialogHelper dialogHelper;
    /**
     * Set only together with membersListener. Both stay null when no circle id is stored.
     */
    public DatabaseReference membersRef;
    public ValueEventListener membersListener;
    public final ArrayList<String> memberIds;
    public HashMap<Integer, View> viewCache;
    public final ArrayList<FLUser> users;
    public final DatabaseReference usersRef;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_delete_circle_member);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_color_map));
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recyclerView_members);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.recyclerView_members);
        recyclerView2.setAdapter(this.adapter);
        // The callback is set after the adapter is attached but before any member data arrives
        // from Firebase.
        this.adapter.memberRemoveCallback = new MemberRemoveCallback(this);
        Button button = (Button) _$_findCachedViewById(R.id.btn_remove_member);
        button.setOnClickListener(new RemoveMemberClickListener(this));
        ((Button) _$_findCachedViewById(R.id.btn_add_member)).setOnClickListener(new DeleteMemberClickListener(0, this));
        ((ImageView) _$_findCachedViewById(R.id.iv_back)).setOnClickListener(new DeleteMemberClickListener(1, this));
        String string = PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "");
        if (!(string.length() == 0)) {
            // Firebase calls this listener once with the current members and again on every change
            // under circles/<id>/members, until onDestroy. It is attached only when a circle id is stored.
            this.membersRef = this.circlesRef.child(PreferenceManager.getDefaultSharedPreferences(this).getString("current_circle", "")).child("members");
            // addValueEventListener returns the listener passed to it, so the stored value is the
            // exact object to remove later.
            this.membersListener = this.membersRef.addValueEventListener(new MembersListener(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-null listener implies membersRef was set in the same branch, so the removal cannot
        // hit a null reference.
        if (this.membersListener != null) {
            this.membersRef.removeEventListener(this.membersListener);
        }
    }

    /**
     * database is assigned before the references, and users before the adapter that takes it.
     */
    public DeleteCircleMemberActivity() {
        this.database = FirebaseDatabase.getInstance();
        this.circlesRef = this.database.getReference("circles");
        this.usersRef = this.database.getReference("users");
        this.users = new ArrayList<>();
        this.adapter = new MemberAdapter(this.users, "delete_member_activity--");
        this.memberIds = new ArrayList<>();
        this.dialogHelper = new DialogHelper(this);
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
}
