/*
 * Test helper shared by the group map tests: its constructor creates an open group through
 * PostSender and loads its members, openMap brings up that group's map screen and waits until it
 * is usable, and createPin and createPost add content to the group. Every server call is
 * asynchronous, so each result is caught in an AtomicReference and await pumps the main looper
 * until it arrives. recorder builds dynamic-proxy listeners that log each call into the shared
 * calls list for tests to assert on.
 */
package com.alrivel.doweing.fragment.group;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.SessionManager;
import com.zenlavik.fnmapkit.model.LatLng;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A group of the signed-in user on the server replacement, made and read through the app's own
 * server calls, and the listeners of the panels as recorders.
 */
class PanelFixture {
    /**
     * Set once by the constructor to the group the server returned.
     */
    Group2 group;
    /**
     * The group's members as loaded at construction; openMap waits until the map's memberMap has
     * this many entries, so a test that adds members must refresh this list before opening the
     * map.
     */
    final ArrayList<GroupMember> members = new ArrayList<>();
    /**
     * Written by every proxy made through recorder, in call order, so one list holds the calls of
     * all recorded listeners.
     */
    final ArrayList<String> calls = new ArrayList<>();

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Each pass idles the main looper so posted callbacks run, then sleeps 10 ms to let work
        // on other threads progress, for at most 2000 passes.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is asked once more, so a success on the last pass still counts and a
        // timeout fails the test with a message instead of returning quietly.
        assertTrue("condition not met in 10 s", condition.call());
    }

    PanelFixture() throws Exception {
        final AtomicReference<Group2> created = new AtomicReference<>();
        // The error argument is ignored; if creation fails, result stays null and the await below
        // fails the test.
        PostSender.createGroup("hikers", Constants.GroupType.OPEN, (error, result) -> created.set(result));
        await(() -> created.get() != null);
        group = created.get();
        final AtomicReference<ArrayList<GroupMember>> loaded = new AtomicReference<>();
        PostSender.loadMembers(group, (error, target, list) -> loaded.set(list));
        await(() -> loaded.get() != null);
        members.addAll(loaded.get());
    }

    /** Opens the group's map screen as the home screen does and waits for its map and members. */
    GroupMapFragment openMap() throws Exception {
        // The screen is shown through FragmentNavigator, so the wait below polls the navigator's
        // current fragment until it is a GroupMapFragment with a view.
        GroupMapFragment.open(false, SessionManager.getInstance().getCurrentUser(), group, false, false,
                null, null, null, null);
        await(() -> FragmentNavigator.getInstance().getCurrentFragment() instanceof GroupMapFragment
                && FragmentNavigator.getInstance().getCurrentFragment().getView() != null);
        final GroupMapFragment map = (GroupMapFragment) FragmentNavigator.getInstance().getCurrentFragment();
        // The map controller and member entries arrive after the view, so the fragment is returned
        // only once mapController is set and memberMap matches members in size.
        await(() -> map.mapController != null && map.memberMap.size() == members.size());
        return map;
    }

    Pin createPin(Constants.PinType type, String title, String detail) throws Exception {
        final AtomicReference<Pin> pin = new AtomicReference<>();
        // Every pin is placed at (25.03, 121.56), the point the location tests stand at or measure
        // from.
        PostSender.createPin(group, type, title, "", "", new LatLng(25.03, 121.56), detail,
                (error, target, created) -> pin.set(created));
        await(() -> pin.get() != null);
        Thread.sleep(5); // created times tell the pins apart
        return pin.get();
    }

    Post createPost(String title, String body) throws Exception {
        final AtomicReference<Post> post = new AtomicReference<>();
        PostSender.createPost(group, title, body, (error, created) -> post.set(created));
        await(() -> post.get() != null);
        return post.get();
    }

    /** A listener of the given interface that records each call by name and answers false/null. */
    @SuppressWarnings("unchecked")
    <T> T recorder(Class<T> type) {
        // Each call is logged as the method name followed by its Boolean, Number and String
        // arguments separated by spaces, skipping all other arguments; for example a call with a
        // view, 3 and "x" logs the name, then " 3 x".
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] instanceof Boolean || args[i] instanceof Number || args[i] instanceof String) {
                    call.append(' ').append(args[i]);
                }
            }
            calls.add(call.toString());
            // boolean and float returns get FALSE and 0f because null cannot be unboxed into a
            // primitive; every other return type gets null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE
                    : method.getReturnType() == float.class ? 0f : null;
        });
    }
}
