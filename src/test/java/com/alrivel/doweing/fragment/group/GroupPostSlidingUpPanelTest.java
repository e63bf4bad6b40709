/*
 * Robolectric tests that show one post in GroupPostSlidingUpPanel and count the rows of the first
 * RecyclerView inside it. showPost builds a fixture, a pin and a post whose body links that pin.
 * It adds one comment and fetches the post again before wiring the panel. Both tests compare the
 * row count with and without the readOnly attribute.
 */
package com.alrivel.doweing.fragment.group;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.GroupLoader;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import tw.com.px.gx2.R;

@RunWith(RobolectricTestRunner.class)
public class GroupPostSlidingUpPanelTest {

    /**
     * Depth-first and pre-order: the view itself first, then each child in turn. Returns the first
     * RecyclerView found, or null when the tree has none; non-ViewGroups end the loop at once.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Shows a post with a point and one comment as the map screen does; returns the row count. */
    private int showPost(AttributeSet attrs) throws Exception {
        PanelFixture fixture = new PanelFixture();
        Pin pin = fixture.createPin(Constants.PinType.NORMAL, "lake", "");
        // The body holds a title heading, a subheading and a point tag that links to the pin by
        // its id.
        Post post = fixture.createPost("Trip", "## Trip\n### we met at noon\n[point:" + pin.getId() + "]");
        AtomicBoolean commented = new AtomicBoolean();
        // The comment is added asynchronously; the flag is set only in its callback, which the
        // next line waits for.
        GroupLoader.addComment(post, "see you", (error, target, comment) -> commented.set(true));
        PanelFixture.await(commented::get);
        AtomicReference<Post> fresh = new AtomicReference<>();
        // Fetches the post again, so the panel is given the stored post after the comment was
        // added rather than the earlier object.
        PostLoader.fetch(post.getPostId(), (error, loaded) -> fresh.set(loaded));
        PanelFixture.await(() -> fresh.get() != null);
        post = fresh.get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GroupPostSlidingUpPanel panel = new GroupPostSlidingUpPanel(activity, attrs);
        activity.setContentView(panel, new ViewGroup.LayoutParams(1080, 1920));
        panel.setGroup(fixture.group);
        panel.setUserMember(fixture.members.get(0));
        panel.setListener(fixture.recorder(GroupPostSlidingUpPanel.PostPanelListener.class));
        panel.showPostAnchored(post, fixture.members);
        PanelFixture.await(() -> true);
        // Checks the panel holds the post that was passed in before its rows are counted.
        assertEquals(post.getPostId(), panel.getCurrentPost().getPostId());
        return findList(panel).getAdapter().getItemCount();
    }

    @Test
    public void showsThePostBodyTheCommentEntryAndTheComments() throws Exception {
        // header, title, body, point, own comment entry, the comment
        assertEquals(6, showPost(null));
    }

    @Test
    public void aReadOnlyPanelShowsTheBodyOnly() throws Exception {
        AttributeSet readOnly = Robolectric.buildAttributeSet().addAttribute(R.attr.readOnly, "true").build();
        // readOnly drops the comment entry and the comment, leaving header, title, body and point:
        // 4 rows.
        assertEquals(4, showPost(readOnly));
    }
}
