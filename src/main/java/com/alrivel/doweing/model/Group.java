/*
 * A group stored in Realm under its id, with its name, type and the user's role; create and
 * findById read the store, getMembers returns the stored members of this group, and Group2 extends
 * it with the server's details.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.db.GroupRecord;

import io.realm.Realm;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

/**
 * A group (or channel) as the signed-in user sees it: its name, kind and the user's role in it.
 */
public class Group extends BaseModel {

    @PrimaryKey
    long id;
    String name;
    /**
     * These defaults (CLOSED and EMPTY) hold until the server says otherwise.
     */
    Constants.GroupType type = Constants.GroupType.CLOSED;
    Constants.GroupRole role = Constants.GroupRole.EMPTY;

    Group(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the stored group with this id, storing a new one when there is none.
     */
    public static Group create(long id, String name) {
        // An existing group keeps its stored name; the given name is used only for a new group.
        Group group = findById(id, null);
        if (group == null) {
            group = RealmProvider.getRealm().copyToRealmOrUpdate(new Group(id, name));
        }
        return group;
    }

    /**
     * A null realm reads the default store.
     */
    public static Group findById(long id, Realm realm) {
        return (realm != null ? realm : RealmProvider.getRealm()).where(Group.class).equalTo("id", id).findFirst();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Constants.GroupRole getRole() {
        return role;
    }

    public Constants.GroupType getType() {
        return type;
    }

    /**
     * The stored members of this group.
     */
    public ArrayList<GroupMember> getMembers() {
        // Members are matched on groupId, and the query results are copied into a plain list.
        return new ArrayList<>(RealmProvider.getRealm().where(GroupMember.class).equalTo("groupId", id).findAll());
    }

    Object toRecord(Realm realm) {
        return realm.copyToRealmOrUpdate(new GroupRecord(id));
    }
}
