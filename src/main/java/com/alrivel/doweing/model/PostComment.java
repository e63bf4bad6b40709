/*
 * Models a comment stored as a PostCommentRecord through RealmEntity, with its fields copied out
 * of the record in bind. A comment comes from the social SDK (fromSocialComment, update), from
 * server or realtime JSON (fromJson), or from a lookup. Storing writes the record and, when the
 * target is a post, also adds it to that post's comment list. delete first removes it from every
 * post's list. Changes go through execute with a RecordUpdate, and update skips the write when
 * nothing differs.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.db.PostCommentRecord;
import com.alrivel.doweing.db.PostRecord;

import io.realm.Realm;

import org.json.JSONObject;

import sdk.api.social.SocialComment;
import sdk.realtime.client.api.event.CommentEvent;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A comment on a pin or a post. A post's comments are also listed in its record.
 */
public class PostComment extends RealmEntity<PostCommentRecord> {

    private long id;
    private long userId;
    private Constants.ItemType targetType;
    private long targetId;
    private String body;
    private long createdTime;
    /**
     * Boxed so that null means the comment is not deleted.
     */
    private Long deletedTime;
    private boolean synced;

    PostComment(PostCommentRecord record) {
        // Registers the entity under the "id" key of PostCommentRecord.
        super(PostCommentRecord.class, "id", record.getId(), record);
    }

    public static PostComment fromRecord(PostCommentRecord record) {
        // A non-null check-in type on the record makes the comment a PinCard.
        return record.getCheckInType() != null ? new PinCard(record) : new PostComment(record);
    }

    public static PostComment findById(long id) {
        PostCommentRecord record = RealmProvider.getRealm().where(PostCommentRecord.class).equalTo("id", id).findFirst();
        return record != null ? fromRecord(record) : null;
    }

    static ArrayList<PostComment> findByTarget(Constants.ItemType type, long targetId) {
        ArrayList<PostComment> comments = new ArrayList<>();
        for (PostCommentRecord record : RealmProvider.getRealm().where(PostCommentRecord.class)
                .equalTo("targetType", type.name()).equalTo("targetId", targetId).findAll()) {
            comments.add(fromRecord(record));
        }
        return comments;
    }

    /**
     * Stores the comment and lists it in its post's record.
     */
    private static PostComment store(PostCommentRecord record, Post post) {
        final PostComment comment = fromRecord(record);
        // The comment's record is written before the post is touched, so the post's list can refer
        // to it.
        comment.execute(null);
        if (post != null) {
            post.execute(new RecordUpdate<PostRecord>() {
                @Override
                public void apply(Realm realm, PostRecord postRecord) {
                    // The contains check keeps the post's list free of duplicates when the same
                    // comment is stored again.
                    if (!postRecord.getComments().contains(comment.getRecord())) {
                        postRecord.getComments().add(comment.getRecord());
                    }
                }
            });
        }
        return comment;
    }

    static PostComment fromSocialComment(SocialComment socialComment, User author, Post post) {
        PostCommentRecord record = new PostCommentRecord(socialComment.id, socialComment.userId,
                Constants.ItemType.POST.name(), post.getPostId(), socialComment.body, socialComment.createdTime);
        record.setDeletedTime(socialComment.deletedTime);
        return store(record, post);
    }

    static PostComment fromJson(JSONObject json) {
        PostCommentRecord record = new PostCommentRecord(json.optLong("id"), json.optLong("userId"),
                json.optString("targetType"), json.optLong("targetId"), json.optString("body"), json.optLong("createdTime"));
        // A missing checkInType stays null, which gives a plain PostComment.
        record.setCheckInType(json.optString("checkInType", null));
        PostComment stored = findById(record.getId());
        if (stored != null) {
            // For a comment already stored, only the body comes from the JSON. deletedTime is
            // passed as null, so a stored deletion time differs and is overwritten with null.
            stored.update(record.getBody(), null);
            return stored;
        }
        // Only comments on posts are added to a post's list. Comments on pins are found later by a
        // target query.
        return store(record, record.getTargetType().equals(Constants.ItemType.POST.name())
                ? Post.findById(record.getTargetId()) : null);
    }

    public static PostComment createFrom(CommentEvent event, User author, Group group) {
        return fromJson(event.data);
    }

    public void updateFrom(CommentEvent event, User author, Group group) {
        // A realtime update changes the body and passes null as deletedTime, the same as fromJson.
        update(event.data.optString("body"), null);
    }

    /**
     * Writes what differs from the server's comment and tells whether anything did.
     */
    boolean update(SocialComment socialComment, User author, Post post) {
        return update(socialComment.body, socialComment.deletedTime);
    }

    private boolean update(final String body, final Long deletedTime) {
        // Objects.equals handles nulls. For example, body "a" to "a" with deletedTime null to null
        // returns false and writes nothing.
        if (Objects.equals(this.body, body) && Objects.equals(this.deletedTime, deletedTime)) {
            return false;
        }
        execute(new RecordUpdate<PostCommentRecord>() {
            @Override
            public void apply(Realm realm, PostCommentRecord record) {
                record.setBody(body);
                record.setDeletedTime(deletedTime);
            }
        });
        return true;
    }

    /**
     * Tells whether the comment was not marked before.
     */
    public boolean markSynced() {
        // Checks the cached field, so a comment already marked synced returns false without a
        // write.
        if (synced) {
            return false;
        }
        execute(new RecordUpdate<PostCommentRecord>() {
            @Override
            public void apply(Realm realm, PostCommentRecord record) {
                record.setSynced(true);
            }
        });
        return true;
    }

    @Override
    public void delete() {
        final PostCommentRecord record = getRecord();
        // The comment does not know which posts list it, so every post record is scanned. The
        // removal runs before super.delete, so no post still refers to the deleted record.
        RealmProvider.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (PostRecord post : realm.where(PostRecord.class).findAll()) {
                    post.getComments().remove(record);
                }
            }
        });
        super.delete();
    }

    @Override
    void bind(PostCommentRecord record, Object[] params) {
        id = record.getId();
        userId = record.getUserId();
        // A target type that is missing or unknown is read as POST.
        targetType = Constants.parse(Constants.ItemType.class, record.getTargetType(), Constants.ItemType.POST);
        targetId = record.getTargetId();
        body = record.getBody();
        createdTime = record.getCreatedTime();
        deletedTime = record.getDeletedTime();
        synced = record.isSynced();
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public Constants.ItemType getTargetType() {
        return targetType;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getBody() {
        return body;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public boolean isOwn() {
        // userId is boxed to a Long. The result is false when there is no current user id.
        return Objects.equals(userId, SessionManager.getInstance().getCurrentUserId());
    }
}
