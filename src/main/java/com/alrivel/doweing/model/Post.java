/*
 * Wraps a stored post record as a model object, caches its columns in fields, and rebuilds a list
 * of content elements from the stored body text. The body uses a line-based text format that
 * toText writes and parseText/parseLines read back: heading and body lines, bracketed references
 * to points, routes, drawings and media, and brace-delimited nested groups. Posts come from
 * findById, from create for local posts, or from fromSocialPost for server data. The update
 * methods then merge server values, issuing one record write through execute for each changed
 * field. bind refreshes every cached field from a record, including ownership against the
 * signed-in user and the per-type element counts.
 */
package com.alrivel.doweing.model;

import android.util.LongSparseArray;

import com.alrivel.doweing.db.AttachmentRecord;
import com.alrivel.doweing.db.GroupRecord;
import com.alrivel.doweing.db.PostCommentRecord;
import com.alrivel.doweing.db.PostRecord;
import com.alrivel.doweing.db.UserRecord;
import com.alrivel.doweing.model.element.ElementType;
import com.alrivel.doweing.model.query.PostQueryOptions;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmList;

import sdk.api.Keys;
import sdk.api.social.PagedList;
import sdk.api.social.SocialComment;
import sdk.api.social.SocialPost;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * The cached fields mirror the record as it was at the last bind. update, updateGroup and
 * updateUser compare incoming server values against these cached copies to decide whether a write
 * is needed.
 */
public class Post extends RealmEntity<PostRecord> {

    private long postId;
    private Long userId;
    private Long circleId;
    private String title;
    private String body;
    private Picture picture;
    private String link;
    private long createdTime;
    private long updatedTime;
    private Long parentId;
    private Long lastCommentTime;
    /**
     * Ids of the linked author and group records, null when the record has no such link.
     * updateUser and updateGroup compare against these, separately from the plain userId and
     * circleId columns.
     */
    private Long authorId;
    private Long groupId;
    /**
     * True only when a user is signed in and that user's id equals userId.
     */
    private boolean isOwn;

    private ArrayList<PostComment> comments;
    /**
     * Content elements parsed from body, with link used as the base for bare server file paths.
     */
    private ArrayList<DrawingElement> items;

    /**
     * Counts of point, route and picture elements, nested groups included, filled by bind from
     * parseText's count array.
     */
    private int pointCount;
    private int routeCount;
    private int pictureCount;

    /**
     * Hands RealmEntity the record class, the key field name "id", this record's id and the record
     * itself.
     */
    Post(PostRecord record) {
        super(PostRecord.class, "id", record.getId(), record);
    }

    /**
     * Looks up the stored record whose id equals the given id in the current Realm. Returns null
     * rather than throwing when none exists.
     */
    static Post findById(long id) {
        RealmQuery<PostRecord> query = RealmProvider.getRealm().where(PostRecord.class);
        query.equalTo("id", Long.valueOf(id));
        PostRecord record = query.findFirst();
        return record != null ? fromRecord(record) : null;
    }

    public static Post create(long userId, long circleId, String title, String body,
                              final Picture picture, final User author, final Group group) {
        // The local id is the negated clock time. For example, at a clock reading of 5000 ms the
        // id is -5000 and both timestamps are 5000.
        long now = System.currentTimeMillis();
        Post post = fromRecord(new PostRecord(-now, userId, circleId, title, body,
                                              "https://api.app.example/v1/files/",
                                              now, now, null, null));

        // The picture is attached in its own write, before the author and group links. A null
        // picture leaves the record without one.
        if (picture != null) {
            post.execute(new RecordUpdate<PostRecord>() {
                @Override
                public void apply(Realm realm, PostRecord record) {
                    record.setPicture((AttachmentRecord) picture.toRecord(realm));
                }
            });
        }

        // Author and group are linked in a single write, each only if given.
        post.execute(new RecordUpdate<PostRecord>() {
            @Override
            public void apply(Realm realm, PostRecord record) {
                if (author != null) {
                    record.setAuthor((UserRecord) author.toRecord(realm));
                }

                if (group != null) {
                    record.setGroup((GroupRecord) group.toRecord(realm));
                }
            }
        });

        return post;
    }

    static Post fromRecord(PostRecord record) {
        return new Post(record);
    }

    /**
     * Reverses newlineToBr, matching <br> in any letter case, so "a<BR>b" becomes "a\nb". Null and
     * empty strings come back unchanged.
     */
    private static String brToNewline(String body) {
        return body != null && !body.isEmpty() ? body.replaceAll("(?i)<br>", "\n") : body;
    }

    /**
     * Serialises elements into the line format that parseLines reads, one element per line; a null
     * list gives an empty string. Example: a title "a\nb" followed by a point with id 5 gives "##
     * a<br>b\n[point:5]".
     */
    public static String toText(ArrayList<DrawingElement> items) {
        if (items == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (DrawingElement element : items) {
            // The separator goes in before the switch, so an element that writes nothing still
            // leaves an empty line. parseLines skips that line because it matches no prefix.
            if (builder.length() != 0) {
                builder.append("\n");
            }

            switch (element.getType()) {
            case TITLE: {
                String title = (String) element.getValue();
                // Newlines inside a title or body become <br>, so the text stays on one line of
                // the format.
                builder.append("## ");
                builder.append(newlineToBr(title));
                break;
            }

            case BODY: {
                String body = (String) element.getValue();
                builder.append("### ");
                builder.append(newlineToBr(body));
                break;
            }

            case POINT: {
                Pin pin = (Pin) element.getValue();
                builder.append("[point:");
                builder.append(pin.getId());
                builder.append("]");
                break;
            }

            case ROUTE: {
                Route route = (Route) element.getValue();
                builder.append("[route:");
                builder.append(route.getId());
                builder.append("]");
                break;
            }

            case DRAWING: {
                Drawing drawing = (Drawing) element.getValue();
                builder.append("[drawing:");
                builder.append(drawing.getId());
                builder.append("]");
                break;
            }

            // A nested list is written between lines holding only "{" and "}", which parseLines
            // pairs by depth. A nested list whose text is empty is left out entirely, braces
            // included.
            case ARRAY: {
                ArrayList<DrawingElement> array = (ArrayList<DrawingElement>) element.getValue();
                String text = Post.toText(array);

                if (text.length() > 0) {
                    builder.append("{\n");
                    builder.append(text);
                    builder.append("\n}");
                }
                break;
            }

            case PICTURE: {
                Picture picture = (Picture) element.getValue();

                // Local media are written by absolute file path under a "(local):" marker, and
                // server media by URL. parseLines keeps a URL containing "://" as it is.
                if (picture.isLocal()) {
                    builder.append("[picture(local):");
                    builder.append(picture.getFile().getAbsolutePath());
                } else {
                    builder.append("[picture:");
                    builder.append(picture.getUrl());
                }

                builder.append("]");
                break;
            }

            case AUDIO: {
                Audio audio = (Audio) element.getValue();

                if (audio.isLocal()) {
                    builder.append("[audio(local):");
                    builder.append(audio.getFile().getAbsolutePath());
                } else {
                    builder.append("[audio:");
                    builder.append(audio.getUrl());
                }

                builder.append("]");
                break;
            }

            case VIDEO: {
                Video video = (Video) element.getValue();

                if (video.isLocal()) {
                    builder.append("[video(local):");
                    builder.append(video.getFile().getAbsolutePath());
                } else {
                    builder.append("[video:");
                    builder.append(video.getUrl());
                }

                builder.append("]");
                break;
            }

            // An error element writes back its stored id under the tag of its recorded type, so on
            // the next parse point, route and drawing ids are looked up again. Without an id, or
            // for any other type, it writes nothing.
            case ERROR: {
                ErrorBlock error = (ErrorBlock) element.getValue();
                Long id = error.getId();

                switch (error.getType()) {
                case POINT:
                    if (id != null) {
                        builder.append("[point:");
                        builder.append(id);
                        builder.append("]");
                    }
                    break;

                case ROUTE:
                    if (id != null) {
                        builder.append("[route:");
                        builder.append(id);
                        builder.append("]");
                    }
                    break;

                case DRAWING:
                    if (id != null) {
                        builder.append("[drawing:");
                        builder.append(id);
                        builder.append("]");
                    }
                    break;

                case PICTURE:
                    if (id != null) {
                        builder.append("[picture:");
                        builder.append(id);
                        builder.append("]");
                    }
                    break;

                case AUDIO:
                    if (id != null) {
                        builder.append("[audio:");
                        builder.append(id);
                        builder.append("]");
                    }
                    break;

                case VIDEO:
                    if (id != null) {
                        builder.append("[video:");
                        builder.append(id);
                        builder.append("]");
                    }
                    break;
                }
                break;
            }
            }
        }

        return builder.toString();
    }

    /**
     * Returns posts for the records in the given list that pass every filter in options. Null
     * records give an empty list, and null options mean default options.
     */
    static ArrayList<Post> queryAll(RealmList<PostRecord> records, PostQueryOptions options) {
        ArrayList<Post> posts = new ArrayList<>();

        if (records == null) {
            return posts;
        }

        if (options == null) {
            options = new PostQueryOptions.Builder().build();
        }

        RealmQuery<PostRecord> query = records.where();
        Long userId;

        // Ownership filtering applies only when the option is set and a user is signed in;
        // otherwise records of all owners pass. Because of the short-circuit, the current user id
        // is read only when the option is set.
        if (options.getIsOwn() != null && (userId = SessionManager.getInstance().getCurrentUserId()) != null) {
            if (options.getIsOwn()) {
                query.equalTo("userId", userId);
            } else {
                query.notEqualTo("userId", userId);
            }
        }

        // Both bounds are inclusive: a range of {100, 200} keeps records created from 100 through
        // 200 ms.
        if (options.getCreatedRange() != null) {
            long begin = options.getCreatedRange()[0];
            long end = options.getCreatedRange()[1];
            query.greaterThanOrEqualTo("createdTime", begin);
            query.lessThanOrEqualTo("createdTime", end);
        }

        // Realm joins chained conditions with AND, so every keyword must appear in the title,
        // ignoring case.
        if (options.getTitles() != null) {
            for (String keyword : options.getTitles()) {
                query.contains("title", keyword, Case.INSENSITIVE);
            }
        }

        for (PostRecord record : query.findAll()) {
            posts.add(fromRecord(record));
        }

        return posts;
    }

    // count receives the number of point, route, drawing, picture, audio and video elements
    private static ArrayList<DrawingElement> parseText(String text, String link, int[] count) {
        ArrayList<DrawingElement> items = new ArrayList<>();

        // Any of these conditions leaves the counts untouched and yields no elements. count needs
        // exactly six slots because parseLines writes indexes 0 to 5.
        if (text == null || text.isEmpty() || link == null || count.length != 6) {
            return items;
        }

        String[] lines = text.split("\n");
        return parseLines(lines, 0, lines.length, link, count);
    }

    /**
     * Parses lines from index offset up to, but not including, count, which is an end index rather
     * than a length. cnt is shared by every nested call, so elements inside braces are counted
     * too. Lines matching no prefix, including blank lines and stray "}" lines, are skipped.
     */
    private static ArrayList<DrawingElement> parseLines(String[] lines,
                                                        int offset, int count, String link, int[] cnt) {
        ArrayList<DrawingElement> items = new ArrayList<>();

        for (int i = offset; i < count; ++i) {
            String line = lines[i];

            if (line.startsWith("## ")) {
                items.add(DrawingElement.ofTitle(brToNewline(line.substring(3))));
            } else if (line.startsWith("### ")) {
                items.add(DrawingElement.ofBody(brToNewline(line.substring(4))));
            } else if (line.startsWith("[point:") && line.endsWith("]")) {
                // The id sits between "[point:" (7 characters) and the closing bracket; a
                // non-numeric id throws NumberFormatException out of the parse. A point that can
                // no longer be found still yields an element built from the type and id, and is
                // still counted.
                String text = line.substring(7, line.length() - 1);
                Pin pin = Pin.findById(Long.parseLong(text));
                items.add(pin != null ? DrawingElement.of(pin)
                                      : DrawingElement.of(ElementType.POINT, Long.parseLong(text)));
                cnt[0]++;
            } else if (line.startsWith("[route:") && line.endsWith("]")) {
                // Same handling as points; "[route:" is also 7 characters long.
                String text = line.substring(7, line.length() - 1);
                Route route = Route.findById(Long.parseLong(text));
                items.add(route != null ? DrawingElement.of(route)
                                        : DrawingElement.of(ElementType.ROUTE, Long.parseLong(text)));
                cnt[1]++;
            } else if (line.startsWith("[drawing:") && line.endsWith("]")) {
                // Same handling as points, except that "[drawing:" is 9 characters long.
                String text = line.substring(9, line.length() - 1);
                Drawing drawing = Drawing.findById(Long.parseLong(text));
                items.add(drawing != null ? DrawingElement.of(drawing)
                                          : DrawingElement.of(ElementType.DRAWING, Long.parseLong(text)));
                cnt[2]++;
            } else if (line.startsWith("[picture") && line.endsWith("]")) {
                Picture picture = null;

                // The text after "[picture" (index 8) picks the form. ":" means a path appended to
                // link (or a full URL as toText writes it), and "(local):" means an absolute file path starting at index 16. Example:
                // "[picture:a.jpg]" with link L gives L + "a.jpg". A line matching neither form
                // adds nothing and is not counted.
                if (line.startsWith(":", 8)) {
                    String url = fileUrl(link, line.substring(9, line.length() - 1));
                    picture = Picture.fromUrl(url);
                } else if (line.startsWith("(local):", 8)) {
                    picture = Picture.fromFile(new File(line.substring(16, line.length() - 1)));
                }

                if (picture != null) {
                    items.add(DrawingElement.of(picture));
                    cnt[3]++;
                }
            } else if (line.startsWith("[audio") && line.endsWith("]")) {
                Audio audio = null;

                // "[audio" and "[video" are both 6 characters, so the form marker starts at index
                // 6. A local path starts at 14, after the 8-character "(local):".
                if (line.startsWith(":", 6)) {
                    String url = fileUrl(link, line.substring(7, line.length() - 1));
                    audio = Audio.fromUrl(url);
                } else if (line.startsWith("(local):", 6)) {
                    audio = Audio.fromFile(new File(line.substring(14, line.length() - 1)));
                }

                if (audio != null) {
                    items.add(DrawingElement.of(audio));
                    cnt[4]++;
                }
            } else if (line.startsWith("[video") && line.endsWith("]")) {
                Video video = null;

                if (line.startsWith(":", 6)) {
                    String url = fileUrl(link, line.substring(7, line.length() - 1));
                    video = Video.fromUrl(url);
                } else if (line.startsWith("(local):", 6)) {
                    video = Video.fromFile(new File(line.substring(14, line.length() - 1)));
                }

                if (video != null) {
                    items.add(DrawingElement.of(video));
                    cnt[5]++;
                }
            } else if (line.equals("{")) {
                int n = 1;
                int j;

                for (j = ++i; j < count; ++j) {
                    if (lines[j].equals("{")) {
                        ++n;
                    } else if (lines[j].equals("}") && --n == 0) {
                        // The recursion covers only the lines strictly between the braces. An
                        // empty result adds no group.
                        ArrayList<DrawingElement> array = parseLines(lines, i, j, link, cnt);

                        if (array.size() > 0) {
                            items.add(DrawingElement.of(array));
                        }

                        break;
                    }
                }

                // If no matching "}" exists, j ends at count and every remaining line is skipped
                // without being parsed.
                i = j;
            }
        }

        return items;
    }

    /**
     * Builds a record from the server post, putting the server group id in the circle id slot and
     * leaving the last comment time empty. update then links the author and group and merges the
     * picture and comments. A null post throws IllegalArgumentException.
     */
    static Post fromSocialPost(SocialPost socialPost, User author, Group group) {
        if (socialPost == null) {
            throw new IllegalArgumentException("socialPost == null");
        }

        Post post = Post.fromRecord(new PostRecord(socialPost.id,
                                                   socialPost.userId,
                                                   socialPost.groupId,
                                                   socialPost.title,
                                                   socialPost.body,
                                                   socialPost.link,
                                                   socialPost.createdTime,
                                                   socialPost.updatedTime,
                                                   socialPost.parentId,
                                                   null));

        post.update(socialPost, author, group);
        return post;
    }

    /**
     * toText writes a server file by its full URL, so only a bare path gets link in front.
     */
    private static String fileUrl(String link, String path) {
        return path.contains("://") ? path : link + path;
    }

    /**
     * Only "\n" is replaced, so a "\r" stays in the text. Null and empty strings come back
     * unchanged.
     */
    private static String newlineToBr(String body) {
        return body != null && !body.isEmpty() ? body.replaceAll("\n", "<br>") : body;
    }

    /**
     * Refreshes every cached field from the given record. The values seen by the getters and by
     * the comparisons in update are those of the record last passed here.
     */
    @Override
    void bind(PostRecord record, Object[] params) {
        postId = record.getId();
        userId = record.getUserId();
        circleId = record.getCircleId();
        title = record.getTitle();
        body = record.getBody();
        // Picture, author and group come from linked records and stay null when the link is
        // absent.
        picture = record.getPicture() != null ? Picture.fromRecord(record.getPicture()) : null;
        link = record.getLink();
        createdTime = record.getCreatedTime();
        updatedTime = record.getUpdatedTime();
        parentId = record.getParentId();
        lastCommentTime = record.getLastCommentTime();
        authorId = record.getAuthor() != null ? record.getAuthor().getId() : null;
        groupId = record.getGroup() != null ? record.getGroup().getId() : null;

        // Ownership is computed against the signed-in user at bind time; with nobody signed in,
        // the post is never own.
        Long ownerId = SessionManager.getInstance().getCurrentUserId();
        isOwn = ownerId != null && Objects.equals(ownerId, userId);
        RealmList<PostCommentRecord> comments = record.getComments();

        if (comments == null) {
            this.comments = new ArrayList<>();
        } else {
            // Comments are wrapped anew on each bind, in the record's list order.
            this.comments = new ArrayList<>(comments.size());

            for (PostCommentRecord comment : comments) {
                this.comments.add(PostComment.fromRecord(comment));
            }
        }

        // Slots follow parseText's order: point, route, drawing, picture, audio, video. Only the
        // point, route and picture counts are kept in fields.
        int[] count = new int[6];
        items = parseText(record.getBody(), record.getLink(), count);
        pointCount = count[0];
        routeCount = count[1];
        int drawingCount = count[2];
        pictureCount = count[3];
        int audioCount = count[4];
        int videoCount = count[5];
    }

    /**
     * Writes the value to the record, null included. The cached field is not assigned here.
     */
    void setLastCommentTime(final Long lastCommentTime) {
        execute(new RecordUpdate<PostRecord>() {
            @Override
            public void apply(Realm realm, PostRecord record) {
                record.setLastCommentTime(lastCommentTime);
            }
        });
    }

    /**
     * Compares against the linked group's id cached by bind, not against circleId; a null group
     * removes the link. Returns true only when a write was issued.
     */
    boolean updateGroup(final Group group) {
        Long groupId = group != null ? group.getId() : null;

        if (!Objects.equals(this.groupId, groupId)) {
            execute(new RecordUpdate<PostRecord>() {
                @Override
                public void apply(Realm realm, PostRecord record) {
                    record.setGroup(group != null ? (GroupRecord) group.toRecord(realm) : null);
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Same pattern as updateGroup, applied to the author link and the cached authorId.
     */
    boolean updateUser(final User author) {
        Long authorId = author != null ? author.getId() : null;

        if (!Objects.equals(this.authorId, authorId)) {
            execute(new RecordUpdate<PostRecord>() {
                @Override
                public void apply(Realm realm, PostRecord record) {
                    record.setAuthor(author != null ? (UserRecord) author.toRecord(realm) : null);
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Merges one page of server comments into the local comments. Only a fully loaded page (loaded
     * equals total) lets local comments missing from the server be found. Those created at or
     * after the cutoff, or all of them when the cutoff is null, become candidates. Each server
     * match removes its candidate, and markSynced is then called on whatever remains. Returns true
     * if any comment update, creation or markSynced reported a change.
     */
    boolean updateComments(PagedList<SocialComment> comments, Long createdTime) {
        boolean changed = false;

        if (comments != null) {
            boolean isFull = comments.loaded == comments.total;
            LongSparseArray<PostComment> existingComments = new LongSparseArray<>();

            if (isFull) {
                for (PostComment comment : this.comments) {
                    if (createdTime != null &&
                        comment.getCreatedTime() < createdTime) {
                        continue;
                    }

                    existingComments.put(comment.getId(), comment);
                }
            }

            Long lastCommentTime = createdTime;

            // Example: a full page holds live comment 1 and deleted comment 2, and local comments
            // 1 and 4 exist. Candidate 1 is taken and updated, 2 is looked up and added as a
            // candidate if stored, and markSynced runs on 4 and 2.
            for (SocialComment socialComment : comments.items) {
                int index = existingComments.indexOfKey(socialComment.id);

                if (socialComment.deletedTime == null) {
                    PostComment comment = null;

                    // indexOfKey gives a negative index when the id is not a candidate. A live
                    // comment not among the candidates is looked up directly and created if
                    // missing.
                    if (index >= 0) {
                        comment = existingComments.valueAt(index);
                        existingComments.removeAt(index);
                    } else {
                        comment = PostComment.findById(socialComment.id);
                    }

                    if (comment != null) {
                        changed |= comment.update(socialComment, null, this);
                    } else {
                        changed |= PostComment.fromSocialComment(socialComment, null, this) != null;
                    }
                } else if (index < 0){
                    PostComment comment = PostComment.findById(socialComment.id);

                    if (comment != null) {
                        existingComments.put(comment.getId(), comment);
                    }
                }

                // Tracks the latest creation time across the cutoff and every server comment,
                // deleted ones included.
                if (lastCommentTime == null || socialComment.createdTime > lastCommentTime) {
                    lastCommentTime = socialComment.createdTime;
                }
            }

            for (int i = 0; i < existingComments.size(); ++i) {
                changed |= existingComments.valueAt(i).markSynced();
            }

            // The post's last comment time is written only from a full page, and only when it
            // differs from the cached value.
            if (isFull &&
                lastCommentTime != null &&
                !Objects.equals(this.lastCommentTime, lastCommentTime)) {
                setLastCommentTime(lastCommentTime);
            }
        }

        execute((RecordUpdate<PostRecord>) null);
        return changed;
    }

    /**
     * Merges a server post into the record field by field, each changed field in its own write,
     * and returns whether anything changed. createdTime is never changed here, and comments are
     * merged with no time cutoff. A null post throws IllegalArgumentException.
     */
    boolean update(SocialPost socialPost, User author, Group group) {
        if (socialPost == null) {
            throw new IllegalArgumentException("socialPost == null");
        }

        boolean changed = false;

        {
            final long userId = socialPost.userId;

            if (!Objects.equals(this.userId, userId)) {
                execute(new RecordUpdate<PostRecord>() {
                    @Override
                    public void apply(Realm realm, PostRecord record) {
                        record.setUserId(userId);
                    }
                });
                changed = true;
            }
        }

        {
            final long groupId = socialPost.groupId;

            // The server group id is compared with circleId, the plain id column, not with the
            // linked group.
            if (!Objects.equals(this.circleId, groupId)) {
                execute(new RecordUpdate<PostRecord>() {
                    @Override
                    public void apply(Realm realm, PostRecord record) {
                        record.setCircleId(groupId);
                    }
                });
                changed = true;
            }
        }

        {
            final String title = socialPost.title;

            if (!Objects.equals(this.title, title)) {
                execute(new RecordUpdate<PostRecord>() {
                    @Override
                    public void apply(Realm realm, PostRecord record) {
                        record.setTitle(title);
                    }
                });
                changed = true;
            }
        }

        {
            final String body = socialPost.body;

            if (!Objects.equals(this.body, body)) {
                execute(new RecordUpdate<PostRecord>() {
                    @Override
                    public void apply(Realm realm, PostRecord record) {
                        record.setBody(body);
                    }
                });
                changed = true;
            }
        }

        {
            // The picture URL is the server link followed by the picture path, so link "L/" and
            // path "p.jpg" give "L/p.jpg". A missing path removes any picture that is set.
            String url = null;

            if (socialPost.picturePath != null) {
                url = socialPost.link + socialPost.picturePath;
            }

            String source = this.picture != null ? this.picture.getSource() : null;

            if (!Objects.equals(source, url)) {
                final Picture picture = url != null ? Picture.fromUrl(url) : null;
                execute(new RecordUpdate<PostRecord>() {
                    @Override
                    public void apply(Realm realm, PostRecord record) {
                        record.setPicture(picture != null ? (AttachmentRecord) picture.toRecord(realm)
                                                          : null);
                    }
                });
                changed = true;
            }
        }

        {
            final String link = socialPost.link;

            if (!Objects.equals(this.link, link)) {
                execute(new RecordUpdate<PostRecord>() {
                    @Override
                    public void apply(Realm realm, PostRecord record) {
                        record.setLink(link);
                    }
                });
                changed = true;
            }
        }

        {
            final long updatedTime = socialPost.updatedTime;

            if (!Objects.equals(this.updatedTime, updatedTime)) {
                execute(new RecordUpdate<PostRecord>() {
                    @Override
                    public void apply(Realm realm, PostRecord record) {
                        record.setUpdatedTime(updatedTime);
                    }
                });
                changed = true;
            }
        }

        {
            final Long parentId = socialPost.parentId;

            if (!Objects.equals(this.parentId, parentId)) {
                execute(new RecordUpdate<PostRecord>() {
                    @Override
                    public void apply(Realm realm, PostRecord record) {
                        record.setParentId(parentId);
                    }
                });
                changed = true;
            }
        }

        changed |= updateComments(socialPost.comments, null);

        // Without an author argument, the server's user id is used as the author id. A User with
        // that id is created only when it differs from the linked author.
        long authorId = author != null ? author.getId() : socialPost.userId;

        if (!Objects.equals(this.authorId, authorId)) {
            if (author == null) {
                author = User.create(authorId, null);
            }

            changed |= updateUser(author);
        }

        // The group is resolved the same way, from the server group id.
        long groupId = group != null ? group.getId() : socialPost.groupId;

        if (!Objects.equals(this.groupId, groupId)) {
            if (group == null) {
                group = Group.create(groupId, null);
            }

            changed |= updateGroup(group);
        }

        return changed;
    }

    /**
     * Always returns true, whatever the record's markSynced does.
     */
    public boolean markSynced() {
        execute(new RecordUpdate<PostRecord>() {
            @Override
            public void apply(Realm realm, PostRecord record) {
                record.markSynced();
            }
        });

        return true;
    }

    /**
     * Returns a shallow copy: callers may change the list, but they share the comment objects.
     */
    public ArrayList<PostComment> getComments() {
        return new ArrayList<>(comments);
    }

    public Picture getPicture() {
        return picture;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Returns circleId, the id column, which can differ from the linked group's id held in
     * groupId.
     */
    public Long getGroupId() {
        return circleId;
    }

    public long getPostId() {
        return postId;
    }

    public ArrayList<DrawingElement> getItems() {
        return new ArrayList<>(items);
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public int getPointCount() {
        return pointCount;
    }

    public int getRouteCount() {
        return routeCount;
    }

    /**
     * A null circleId becomes the string "null" through String.valueOf(Object).
     */
    public String getKey() {
        return Keys.join(String.valueOf(circleId), String.valueOf(postId));
    }

    /**
     * The post's link under its group's share link; null while the group is not known.
     */
    public String getShareLink() {
        // Only a Group2 with a non-null share link yields a link. For example, share link S and
        // post id 7 give S + "/posts/7".
        Group group = circleId != null ? Group.findById(circleId, null) : null;
        return group instanceof Group2 && ((Group2) group).getShareLink() != null
                ? ((Group2) group).getShareLink() + "/posts/" + postId : null;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public Long getUserId() {
        return userId;
    }

    public boolean isOwn() {
        return isOwn;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale. A null user or group
        // id prints as "null".
        return String.format(Locale.ENGLISH,
                             "post[id: %d, userId: %d, groupId: %d, title: %s, isOwn: %b]",
                             getPostId(), getUserId(), getGroupId(), getTitle(), isOwn());
    }
}
