/*
 * Holds the data of one circle as public fields. A no-argument constructor keeps the defaults:
 * empty strings, zero counts and a created time of 0, while members stays null. An all-field
 * constructor sets every value at once, and each field also has a plain getter and setter. @Keep
 * stops code shrinking from removing or renaming these members, so the field names stay as
 * written.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.model;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public final class FLCircle {
    public String circle_name = "";
    public String circle_id = "";
    public String circle_admin = "";
    public String creator_id = "";
    public String circle_code = "";
    /**
     * Nothing in this class keeps this count in step with the size of members.
     */
    public Integer member_count = 0;
    public Integer circle_status = 0;
    /**
     * This is the only field with no default, so it is null until a constructor or the setter
     * assigns it.
     */
    public HashMap<String, String>members;
    public Long date_created = 0L;

    public FLCircle(){}

    /**
     * Stores every argument as given, nulls included, so a null here replaces the default.
     */
    public FLCircle(
            String circle_name,
            String circle_id,
            String circle_admin,
            String creator_id,
            String circle_code,
            Integer member_count,
            Integer circle_status,
            HashMap<String, String> members,
            Long date_created
    ) {
        this.circle_name = circle_name;
        this.circle_id = circle_id;
        this.circle_admin = circle_admin;
        this.creator_id = creator_id;
        this.circle_code = circle_code;
        this.member_count = member_count;
        this.circle_status = circle_status;
        this.members = members;
        this.date_created = date_created;
    }

    public final String getCircle_admin() {
        return this.circle_admin;
    }

    public final String getCircle_code() {
        return this.circle_code;
    }

    public final String getCircle_id() {
        return this.circle_id;
    }

    public final String getCircle_name() {
        return this.circle_name;
    }

    public final Integer getCircle_status() {
        return this.circle_status;
    }

    public final String getCreator_id() {
        return this.creator_id;
    }

    public final Long getDate_created() {
        return this.date_created;
    }

    public final Integer getMember_count() {
        return this.member_count;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made through it alter this circle.
     */
    public final HashMap<String, String> getMembers() {
        return this.members;
    }

    public final void setCircle_admin(String circle_admin) {
        this.circle_admin = circle_admin;
    }

    public final void setCircle_code(String circle_code) {
        this.circle_code = circle_code;
    }

    public final void setCircle_id(String circle_id) {
        this.circle_id = circle_id;
    }

    public final void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    public final void setCircle_status(Integer circle_status) {
        this.circle_status = circle_status;
    }

    public final void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public final void setDate_created(Long date_created) {
        this.date_created = date_created;
    }

    public final void setMember_count(Integer member_count) {
        this.member_count = member_count;
    }

    public final void setMembers(HashMap<String, String> members) {
        this.members = members;
    }
}
