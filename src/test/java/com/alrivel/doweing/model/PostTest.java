/*
 * Tests the Post model in four areas: converting a list of DrawingElement to body text and back,
 * storing a server SocialPost with its comments, updating that post field by field, and querying
 * stored post records. The post and comment helpers build SocialPost and SocialComment objects
 * with fixed user, group, body and link values. Each test therefore varies only ids, titles, times
 * and comments. Read-back always goes through Post.create or Post.fromSocialPost, then through
 * getItems or Post.findById.
 */
package com.alrivel.doweing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrivel.doweing.model.element.ElementType;
import com.alrivel.doweing.model.query.PostQueryOptions;

import io.realm.RealmList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.api.social.PagedList;
import sdk.api.social.SocialComment;
import sdk.api.social.SocialPost;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    /**
     * Used as a post's link; a relative picture path in a post is expected to read back joined to
     * it.
     */
    private static final String LINK = "https://files.example/";

    @Test
    public void bodyTextReadsBackAsWritten() throws Exception {
        // A pin with id 501, which the body writes as [point:501].
        Pin pin = Pin.fromJson(new JSONObject().put("id", 501).put("title", "pin"));
        ArrayList<DrawingElement> nested = new ArrayList<>();
        nested.add(DrawingElement.of(Picture.fromFile(new File("/sdcard/a.jpg"))));
        nested.add(DrawingElement.of(Audio.fromUrl(LINK + "v.wav")));
        ArrayList<DrawingElement> items = new ArrayList<>();
        // The title's newline is written as <br> after "## " and reads back as a newline.
        items.add(DrawingElement.ofTitle("two\nlines"));
        items.add(DrawingElement.of(pin));
        // A route given only by type and id writes [route:502]; reading it back gives an ERROR
        // element that still holds the id 502.
        items.add(DrawingElement.of(ElementType.ROUTE, 502));
        // A nested list is written between a "{" line and a "}" line; a local file picture is
        // written as picture(local) with its path.
        items.add(DrawingElement.of(nested));
        items.add(DrawingElement.of(new ArrayList<>()));
        String text = Post.toText(items);
        assertEquals("## two<br>lines\n[point:501]\n[route:502]\n{\n[picture(local):/sdcard/a.jpg]\n[audio:"
                + LINK + "v.wav]\n}\n", text);

        // Parsing the text yields four items: the title, the pin, the route error and the nested
        // block.
        Post post = Post.create(1, 2, "t", text, null, null, null);
        ArrayList<DrawingElement> read = post.getItems();
        assertEquals(4, read.size());
        assertEquals("two\nlines", read.get(0).getValue());
        // The very Pin object created above comes back, not an equal copy.
        assertSame(pin, read.get(1).getValue());
        assertEquals(ElementType.ERROR, read.get(2).getType());
        assertEquals(Long.valueOf(502), ((ErrorBlock) read.get(2).getValue()).getId());
        ArrayList<DrawingElement> inner = (ArrayList<DrawingElement>) read.get(3).getValue();
        assertEquals("/sdcard/a.jpg", ((Picture) inner.get(0).getValue()).getFile().getPath());
        assertEquals(LINK + "v.wav", ((Audio) inner.get(1).getValue()).getUrl());
        // The counts include the picture inside the nested block and the route that read back as
        // an error.
        assertEquals(1, post.getPointCount());
        assertEquals(1, post.getRouteCount());
        assertEquals(1, post.getPictureCount());
        // the empty list wrote an empty last line, which reads as nothing
        assertEquals(text.substring(0, text.length() - 1), Post.toText(read));
    }

    @Test
    public void serverCommentsAreKeptUnlessTheyHaveADeletionTime() throws Exception {
        // Comment 653 carries a deletedTime of 5, comment 652 none.
        JSONObject json = new JSONObject().put("id", 651).put("comments", new org.json.JSONArray()
                .put(new JSONObject().put("id", 652).put("body", "hi"))
                .put(new JSONObject().put("id", 653).put("body", "gone").put("deletedTime", 5)));
        // The JSON goes through PostLoader.toSocialPost first, covering the path from JSON to
        // SocialPost to stored Post; only comment 652 is kept.
        Post.fromSocialPost(PostLoader.toSocialPost(json), null, null);
        assertEquals(1, Post.findById(651).getComments().size());
    }

    @Test
    public void serverPostIsStoredFieldByFieldWithItsComments() {
        SocialPost data = post(601, "first", comment(611, 100, null), comment(612, 200, null));
        Post post = Post.fromSocialPost(data, null, null);
        // Without a picturePath the post has no picture at all.
        assertSame(null, post.getPicture());
        assertEquals(2, Post.findById(601).getComments().size());
        // Updating with identical data reports false: nothing changed.
        assertFalse(post.update(data, null, null));

        SocialPost changed = post(601, "second", comment(611, 100, 300L), comment(612, 200, null));
        changed.picturePath = "p.jpg";
        // The title and picture changed, so update reports true.
        assertTrue(post.update(changed, null, null));
        Post stored = Post.findById(601);
        assertEquals("second", stored.getTitle());
        // The relative path p.jpg is joined to the post's link.
        assertEquals(LINK + "p.jpg", stored.getPicture().getUrl());
        assertEquals(2, stored.getComments().size());
    }

    @Test
    public void queryFiltersByOwnerTimeAndTitle() throws Exception {
        // Signing in makes this user the current one, whose posts count as own.
        long me = SessionManager.getInstance().signIn("post owner").getId();
        Post mine = Post.create(me, 7, "Lake Walk", "", null, null, null);
        Thread.sleep(2); // a local post's id is the negated creation time
        // Another user id, me + 1, in the same circle 7.
        Post.create(me + 1, 7, "lake swim", "", null, null, null);
        // All stored records of circle 7, which every query below filters further.
        RealmList<com.alrivel.doweing.db.PostRecord> all =
                RealmProvider.getRealm().where(com.alrivel.doweing.db.PostRecord.class).equalTo("circleId", 7L).findAll();

        // Title matching ignores case: "LAKE" matches both "Lake Walk" and "lake swim".
        assertEquals(2, Post.queryAll(all, new PostQueryOptions.Builder().setTitles(new String[] {"LAKE"}).build()).size());
        // setIsOwn(true) keeps only the post of the signed-in user.
        ArrayList<Post> own = Post.queryAll(all, new PostQueryOptions.Builder().setIsOwn(true).build());
        assertEquals(1, own.size());
        assertEquals(mine.getPostId(), own.get(0).getPostId());
        // setIsOwn(false) together with the title "swim" leaves only the other user's post.
        assertEquals(1, Post.queryAll(all, new PostQueryOptions.Builder().setIsOwn(false).setTitles(new String[] {"swim"}).build()).size());
        // A creation range of 0 to 1 excludes both posts created just now.
        assertEquals(0, Post.queryAll(all, new PostQueryOptions.Builder().setCreatedRange(new long[] {0, 1}).build()).size());
        // findById gives null for an id with no stored post.
        assertNull(Post.findById(-1));
    }

    private static SocialPost post(long id, String title, SocialComment... comments) {
        SocialPost post = new SocialPost();
        post.id = id;
        post.userId = 3;
        post.groupId = 4;
        post.title = title;
        post.body = "### hello";
        post.link = LINK;
        post.comments = new PagedList<>();
        for (SocialComment comment : comments) {
            post.comments.items.add(comment);
        }
        // loaded and total are both set to the number of comments given, so the paged list holds
        // all of them.
        post.comments.loaded = post.comments.total = comments.length;
        return post;
    }

    private static SocialComment comment(long id, long time, Long deleted) {
        SocialComment comment = new SocialComment();
        comment.id = id;
        comment.userId = 3;
        comment.body = "c" + id;
        comment.createdTime = time;
        comment.deletedTime = deleted;
        return comment;
    }
}
