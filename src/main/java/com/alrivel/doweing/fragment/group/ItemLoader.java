/*
 * Builds the adapter rows for the panel's current category and hands them to a ListUpdater through
 * runOnMainThread. It reads panel.filter when it runs, not when it was created. Each item's owner
 * is looked up first among the given members and then through User.findById, and the rows are
 * sorted newest first when the panel asks for it. Before each item it compares its loadId with the
 * panel's and returns without posting anything once a newer load exists. The collections are
 * untyped and cast per category, so the one for the active category must hold that category's
 * element type.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.fragment.group.adapter.GroupItem;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Picture;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.util.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

class ItemLoader extends BackgroundTask {
    /**
     * Any of these may be null. A null collection for the active category yields no rows, and
     * ListUpdater then keeps the rows already shown.
     */
    final Collection pins;
    /**
     * The panel's loadId at the moment this load was requested.
     */
    final int loadId;
    final Collection members;
    final Collection drawings;
    final Collection posts;
    final Collection routes;
    final GroupMediaSlidingUpPanel panel;
    /**
     * Passed through to ListUpdater, which runs it only when it did not scroll to a target item.
     */
    final Runnable onComplete;

    ItemLoader(GroupMediaSlidingUpPanel panel, Collection pins, int loadId, Collection members, Collection drawings, Collection posts, Collection routes, Runnable onComplete) {
        this.panel = panel;
        this.pins = pins;
        this.loadId = loadId;
        this.members = members;
        this.drawings = drawings;
        this.posts = posts;
        this.routes = routes;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        Logger2.Writer logger = Logger2.writer();
        ArrayList items = new ArrayList();
        // Because the category is read here, a switch made between refreshContent and this point
        // is followed. Any unlisted value posts an empty list.
        switch (panel.filter) {
            case 16:
                if (posts != null) {
                    for (Post post: (Collection<Post>)posts) {
                        // Stale check before every item. An abandoned load returns early and never
                        // reaches the updater.
                        if (loadId != panel.loadId) {
                            return;
                        }
                        User postOwner = null;
                        // Owners are resolved only when members is non-null; with null members
                        // every row gets a null owner. A member match ends the scan, and
                        // User.findById is asked only when no member matched.
                        if (this.members != null) {
                            for (GroupMember member : (Collection<GroupMember>) this.members) {
                                if (post.getUserId() == member.getId()) {
                                    postOwner = member;
                                    break;
                                }
                            }
                            if (postOwner == null) {
                                postOwner = User.findById(post.getUserId());
                            }
                        }
                        items.add(GroupItem.forPost(post, postOwner));
                    }
                    // Swapping o2 and o1 sorts by descending created time. Example: times 100,
                    // 300, 200 become 300, 200, 100. Collections.sort is stable, so equal times
                    // keep the input order.
                    if (panel.sortByCreatedTime) {
                        Collections.sort(items, new Comparator<GroupItem>() {
                            @Override
                            public int compare(GroupItem o1, GroupItem o2) {
                                return Long.compare(o2.post.getCreatedTime(), o1.post.getCreatedTime());
                            }
                        });
                    }
                }
                break;
            case 32:
                if (routes != null) {
                    for (Route route: (Collection<Route>)routes) {
                        if (loadId != panel.loadId) {
                            return;
                        }
                        User routeOwner = null;
                        if (this.members != null) {
                            for (GroupMember member : (Collection<GroupMember>) this.members) {
                                if (route.getUserId() == member.getId()) {
                                    routeOwner = member;
                                    break;
                                }
                            }
                            if (routeOwner == null) {
                                routeOwner = User.findById(route.getUserId());
                            }
                        }
                        items.add(GroupItem.forRoute(route, routeOwner));
                    }
                    if (panel.sortByCreatedTime) {
                        Collections.sort(items, new Comparator<GroupItem>() {
                            @Override
                            public int compare(GroupItem o1, GroupItem o2) {
                                return Long.compare(o2.route.getCreatedTime(), o1.route.getCreatedTime());
                            }
                        });
                    }
                }
                break;
            case 4:
                if (drawings != null) {
                    for (Drawing drawing: (Collection<Drawing>)drawings) {
                        if (loadId != panel.loadId) {
                            return;
                        }
                        User drawingOwner = null;
                        if (this.members != null) {
                            for (GroupMember member : (Collection<GroupMember>) this.members) {
                                if (drawing.getUserId() == member.getId()) {
                                    drawingOwner = member;
                                    break;
                                }
                            }
                            if (drawingOwner == null) {
                                drawingOwner = User.findById(drawing.getUserId());
                            }
                        }
                        items.add(GroupItem.forDrawing(drawing, drawingOwner));
                    }
                    if (panel.sortByCreatedTime) {
                        Collections.sort(items, new Comparator<GroupItem>() {
                            @Override
                            public int compare(GroupItem o1, GroupItem o2) {
                                return Long.compare(o2.drawing.getCreatedTime(), o1.drawing.getCreatedTime());
                            }
                        });
                    }
                }
                break;
            case 8:
                if (pins != null) {
                    for (Pin pin: (Collection<Pin>)pins) {
                        if (loadId != panel.loadId) {
                            return;
                        }
                        User pinOwner = null;
                        if (this.members != null) {
                            for (GroupMember member : (Collection<GroupMember>) this.members) {
                                if (pin.getUserId() == member.getId()) {
                                    pinOwner = member;
                                    break;
                                }
                            }
                            if (pinOwner == null) {
                                pinOwner = User.findById(pin.getUserId());
                            }
                        }
                        // Check-in, audio-guide and plain pins carry their first attachment, or
                        // null when there is none. Check-ins also carry a count from
                        // GroupViewFactory over the members. Speed-camera rows carry no attachment
                        // and get their address later from loadVisibleAddresses.
                        if (pin.getPinType() == Constants.PinType.CHECK_IN) {
                            ArrayList<Attachment> attachments = pin.getAttachments();
                            items.add(GroupItem.forCheckIn(pin, attachments.size() > 0 ? attachments.get(0) : null, pinOwner,
                                    GroupViewFactory.countCheckIns(this.members, pin)));
                        } else if (pin.getPinType() == Constants.PinType.AUDIO_GUIDE) {
                            ArrayList<Attachment> attachments = pin.getAttachments();
                            items.add(GroupItem.forAudioGuide(pin, attachments.size() > 0 ? attachments.get(0) : null, pinOwner));
                        } else if (pin.getPinType() == Constants.PinType.SPEED_CAM) {
                            items.add(GroupItem.forSpeedCam(pin, pinOwner));
                        } else {
                            ArrayList<Attachment> attachments = pin.getAttachments();
                            items.add(GroupItem.forPin(pin, attachments.size() > 0 ? attachments.get(0) : null, pinOwner));
                        }
                    }
                    if (panel.sortByCreatedTime) {
                        Collections.sort(items, new Comparator<GroupItem>() {
                            @Override
                            public int compare(GroupItem o1, GroupItem o2) {
                                return Long.compare(o2.pin.getCreatedTime(), o1.pin.getCreatedTime());
                            }
                        });
                    }
                }
                break;
            case 2:
                if (pins != null) {
                    for (Pin pin: (Collection<Pin>)pins) {
                        if (loadId != panel.loadId) {
                            return;
                        }
                        User pinOwner = null;
                        if (this.members != null) {
                            for (GroupMember member : (Collection<GroupMember>) this.members) {
                                if (pin.getUserId() == member.getId()) {
                                    pinOwner = member;
                                    break;
                                }
                            }
                            if (pinOwner == null) {
                                pinOwner = User.findById(pin.getUserId());
                            }
                        }
                        // Adds one row per picture and then one per video for each pin, so a pin
                        // without media adds nothing. Sorting then uses each media item's own
                        // time, which can separate rows of the same pin.
                        for (Picture pic: pin.getPictures()) {
                            items.add(GroupItem.forMedia(pic, pin, pinOwner));
                        }
                        for (Attachment attm: pin.getVideos()) {
                            items.add(GroupItem.forMedia(attm, pin, pinOwner));
                        }
                    }
                    if (panel.sortByCreatedTime) {
                        Collections.sort(items, new Comparator<GroupItem>() {
                            @Override
                            public int compare(GroupItem o1, GroupItem o2) {
                                return Long.compare(o2.media.getCreatedTime(), o1.media.getCreatedTime());
                            }
                        });
                    }
                }
                break;
        }
        // The updater checks loadId again, because another load may start after this point and
        // before it runs.
        runOnMainThread(new ListUpdater(this, items));
        logger.debug(GroupMediaSlidingUpPanel.TAG, "refresh");
    }
}
