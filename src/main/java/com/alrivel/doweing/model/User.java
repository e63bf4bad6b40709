/*
 * Finds and stores users by id, merges a server's user JSON into the stored user, and supplies the
 * user's name, avatar and language. create and fromJson both go through findById, so one id maps
 * to one stored User.
 */
package com.alrivel.doweing.model;

import android.content.Context;

import com.alrivel.doweing.db.UserRecord;

import io.realm.Realm;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A user of the app.
 */
public class User extends BaseModel {

    @PrimaryKey
    long id;
    String name;
    Picture avatar;
    String locale;

    User(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the stored user with this id, storing a new one when there is none.
     */
    public static User create(long id, String name) {
        User user = findById(id);
        if (user == null) {
            user = RealmProvider.getRealm().copyToRealmOrUpdate(new User(id, name));
        }
        return user;
    }

    public static User findById(long id) {
        for (User user : RealmProvider.getRealm().where(User.class).equalTo("id", id).findAll()) {
            // Only objects whose class is exactly User count, so a stored subclass under the same
            // id is skipped.
            if (user.getClass() == User.class) {
                return user;
            }
        }
        return null;
    }

    /**
     * The member of the group with this user id, or null.
     */
    public static User findInGroup(Long id, Group group) {
        if (id == null || group == null) {
            return null;
        }
        return GroupMember.find(group.getId(), id);
    }

    static User fromJson(JSONObject json) {
        // A new user starts with a null name; optString then keeps the stored name or locale
        // whenever the JSON lacks that key.
        User user = create(json.optLong("id"), null);
        user.name = json.optString("name", user.name);
        user.locale = json.optString("locale", user.locale);
        return user;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Picture getAvatar() {
        return avatar;
    }

    /**
     * The user's language, or the device's when the user has none.
     */
    public String getLocale(Context context) {
        // Without a stored locale this returns the device locale's display name, such as "English
        // (United States)", not a language code.
        return locale != null ? locale : context.getResources().getConfiguration().locale.getDisplayName(Locale.getDefault());
    }

    Object toRecord(Realm realm) {
        // Stores a UserRecord keyed by this id and returns the stored copy.
        return realm.copyToRealmOrUpdate(new UserRecord(id));
    }
}
