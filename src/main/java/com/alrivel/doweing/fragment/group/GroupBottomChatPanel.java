/*
 * Builds a sliding panel of a header, a scrolling list of message rows and an input bar, all in
 * code, and forwards each user action to one ChatPanelListener, doing nothing while none is set.
 * Rows appear only through setData, which replaces the member lookup and the four item maps, then
 * rebuilds every row from the chats sorted by time. Row taps go through open, which reads an id
 * from the message text and looks it up in those maps. Sending needs a listener and the member
 * from setUserMember. The panel starts hidden until open, collapse or expand.
 */
package com.alrivel.doweing.fragment.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.px.gx2.R;

/**
 * The group chat at the bottom of the group map: the messages oldest first, an input line, a
 * picture and a voice button, and the menu that creates pins, routes, drawings, posts and tracks.
 * A message that names an item with "[id]" opens that item; a failed message can be sent again;
 * a long press on an own message deletes it; a picture message opens the album.
 */
public class GroupBottomChatPanel extends SlidingPanelLayout {

    public interface ChatPanelListener {
        void onChatToggle();

        /** 0 to 3 a pin of each type, 4 drawing, 5 route, 6 post, 9 track. */
        void onMenuAction(int action);

        void onPostSelected(Post post);

        void onRouteSelected(Route route);

        void onDrawingSelected(Drawing drawing);

        void onMemberMessage(GroupMember member, String message);

        /** Delete the message. */
        void onChatSelected(Chat chat);

        void onPinSelected(Pin pin);

        void onPanelStateChanged(PanelState state);

        void onRecordingToggled(boolean recording);

        boolean onBack();

        /** Open the pictures of the chat at this message. */
        void onChatDeleted(Chat chat);

        void onPickMedia();

        void onChatRetry(Chat chat);

        void onChatHidden();
    }

    /**
     * Matches a run of digits in square brackets at the very end of the text, trailing spaces
     * allowed: "see [42] " yields 42, while "[42] see" finds nothing.
     */
    private static final Pattern ITEM_ID = Pattern.compile("\\[(\\d+)\\]\\s*$");

    private final LinearLayout rows;
    private final ScrollView scroll;
    private final View indicator;
    private final EditText input;
    private final Button voiceButton;
    private ChatPanelListener listener;
    private GroupMember userMember;
    /**
     * Authors by user id, cleared and refilled on each setData; a later member with the same id
     * replaces an earlier one.
     */
    private final HashMap<Long, GroupMember> members = new HashMap<>();
    /**
     * The four item maps are the ones passed to setData, held by reference, so what a tap finds
     * depends on their content at tap time.
     */
    private Map<Long, Pin> pins = new HashMap<>();
    private Map<Long, Drawing> drawings = new HashMap<>();
    private Map<Long, Route> routes = new HashMap<>();
    private Map<Long, Post> posts = new HashMap<>();
    /**
     * Changed only by the voice button's tap; it starts false and the button text follows it.
     */
    private boolean recording;
    private ScreenScaler scaler;

    public GroupBottomChatPanel(Context context) {
        this(context, null);
    }

    public GroupBottomChatPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An empty first child fills the space above the panel; the content added last is the
        // sliding part, which onMeasure fetches as the last child.
        addView(new View(context));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.dw_white);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = new TextView(context);
        title.setText(R.string.title_group_chat);
        // A tap on the title collapses an expanded panel and expands it from any other state,
        // anchored or hidden included.
        title.setOnClickListener(v -> {
            if (getPanelState() == PanelState.EXPANDED) {
                collapse();
            } else {
                expand();
            }
        });
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        indicator = new View(context);
        indicator.setBackgroundResource(R.color.dw_danger);
        indicator.setVisibility(GONE);
        // Pixels from 8 dp: with a display density of 2.0 the dot is 16 by 16 px.
        int dot = (int) (8 * context.getResources().getDisplayMetrics().density);
        header.addView(indicator, new LinearLayout.LayoutParams(dot, dot));
        final Button create = button(R.string.chat_create, null);
        create.setOnClickListener(v -> showCreateMenu(create));
        header.addView(create);
        header.addView(button(R.string.btn_close, v -> {
            if (listener != null) {
                listener.onChatToggle();
            }
        }));
        indicator.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChatHidden();
            }
        });
        content.addView(header);

        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll = new ScrollView(context);
        scroll.addView(rows);
        // Zero height with weight 1 gives the list all the room between the header and the input
        // bar.
        content.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.addView(button(R.string.chat_picture, v -> {
            if (listener != null) {
                listener.onPickMedia();
            }
        }));
        voiceButton = button(R.string.chat_voice, v -> toggleRecording());
        // The popup gets whatever scaler setLayoutScaler stored, null until it is called;
        // returning true consumes the long press, so the tap that toggles recording doesn't also
        // fire.
        voiceButton.setOnLongClickListener(v -> {
            new VoiceSettingsPopup(context, scaler).show(this);
            return true;
        });
        inputBar.addView(voiceButton);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(R.string.chat_hint);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(button(R.string.chat_send, v -> send()));
        content.addView(inputBar);

        addView(content);
        // Only the header drags the panel, so drags on the list scroll it instead.
        setDragView(header);
        setScrollableView(scroll);
        setAnchorPoint(0.5f);
        setPanelHeight((int) (180 * context.getResources().getDisplayMetrics().density));
        // Hidden at first; nothing shows until open, collapse or expand is called.
        setPanelState(PanelState.HIDDEN);
        addPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                if (listener != null) {
                    listener.onPanelStateChanged(newState);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // the rows scroll within the part of the panel that shows, so the input bar stays in sight
        getChildAt(getChildCount() - 1).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getShownHeight(), MeasureSpec.AT_MOST));
    }

    private Button button(int text, OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(click);
        return button;
    }

    private void showCreateMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        // Menu item ids are the action numbers themselves, so 7 and 8 never appear; titles runs
        // parallel to actions and must keep its length and order.
        int[] actions = {0, 1, 2, 3, 4, 5, 6, 9};
        // 4 starts a drawing and 5 the route editor (see BottomPanelListener).
        int[] titles = {R.string.pin_grid_normal, R.string.pin_grid_check_in, R.string.pin_grid_audio_guide,
                R.string.pin_grid_speed_cam, R.string.pin_grid_drawing, R.string.pin_grid_route,
                R.string.pin_grid_post, R.string.pin_grid_tracking};
        for (int i = 0; i < actions.length; i++) {
            // The loop index sets the listing order, and the item id reaches onMenuAction
            // unchanged.
            menu.getMenu().add(0, actions[i], i, titles[i]);
        }
        menu.setOnMenuItemClickListener(item -> {
            if (listener != null) {
                listener.onMenuAction(item.getItemId());
            }
            return true;
        });
        menu.show();
    }

    private void send() {
        String text = input.getText().toString().trim();
        // An empty message, a missing listener or a missing user member sends nothing and leaves
        // the typed text in place.
        if (text.length() == 0 || listener == null || userMember == null) {
            return;
        }
        // The field is cleared before the callback, so it is already empty whatever the listener
        // does with the text.
        input.setText("");
        listener.onMemberMessage(userMember, text);
    }

    private void toggleRecording() {
        recording = !recording;
        voiceButton.setText(recording ? R.string.chat_voice_stop : R.string.chat_voice);
        if (listener != null) {
            listener.onRecordingToggled(recording);
        }
    }

    public void setGroupBottomChatPanelListener(ChatPanelListener listener) {
        this.listener = listener;
    }

    public void setLayoutScaler(ScreenScaler scaler) {
        // kept for the voice settings popup; the panel itself is built in dp, not in design px
        this.scaler = scaler;
    }

    public void setUserMember(GroupMember member) {
        userMember = member;
    }

    public void setNewMsgIndicator(boolean shown) {
        indicator.setVisibility(shown ? VISIBLE : GONE);
    }

    /** Shows the messages, oldest first, with the items they name. */
    public void setData(Collection<GroupMember> groupMembers, Collection<Chat> chats, Map<Long, Pin> pins,
                        Map<Long, Drawing> drawings, Map<Long, Route> routes, Map<Long, Post> posts) {
        members.clear();
        for (GroupMember member : groupMembers) {
            members.put(member.getUserId(), member);
        }
        this.pins = pins;
        this.drawings = drawings;
        this.routes = routes;
        this.posts = posts;
        // Sorting a copy leaves the caller's collection in its own order; the sort is stable, so
        // chats with the same time keep the order the collection gave them, and Long.compare
        // avoids the overflow a subtraction could hit.
        ArrayList<Chat> sorted = new ArrayList<>(chats);
        Collections.sort(sorted, (a, b) -> Long.compare(a.getCreatedTime(), b.getCreatedTime()));
        // Every call drops the old rows and rebuilds them all.
        rows.removeAllViews();
        for (Chat chat : sorted) {
            rows.addView(row(chat));
        }
        // Posting waits until the new rows are laid out, so fullScroll reaches the newest message
        // at the bottom rather than the old end.
        scroll.post(() -> scroll.fullScroll(FOCUS_DOWN));
    }

    private View row(final Chat chat) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView text = new TextView(getContext());
        GroupMember author = members.get(chat.getUserId());
        // Picture and voice messages show a fixed label instead of their text; every other type
        // shows getText.
        boolean picture = chat.getContentType() == Constants.ContentType.PICTURE_SEND;
        String body = picture ? getContext().getString(R.string.marker_picture)
                : chat.getContentType() == Constants.ContentType.AUDIO_SEND ? getContext().getString(R.string.chat_voice_message)
                : chat.getText();
        // An author not in members gives an empty name, so the first line starts with a space, as
        // " 14:05", and the body follows on the next line.
        text.setText((author != null ? author.getName() : "") + " " + DateFormatter.format(chat.getCreatedTime(), "HH:mm")
                + "\n" + body);
        text.setOnClickListener(v -> open(chat, picture));
        text.setOnLongClickListener(v -> {
            // Only the user's own messages react to a long press; returning false for others
            // leaves the press unconsumed.
            if (listener != null && userMember != null && chat.getUserId() == userMember.getUserId()) {
                listener.onChatSelected(chat);
                return true;
            }
            return false;
        });
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // A resend button appears only on messages whose status is FAIL.
        if (chat.getStatus() == Constants.ResultCode.FAIL) {
            row.addView(button(R.string.chat_resend, v -> {
                if (listener != null) {
                    listener.onChatRetry(chat);
                }
            }));
        }
        return row;
    }

    private void open(Chat chat, boolean picture) {
        if (listener == null) {
            return;
        }
        // A picture message always goes to onChatDeleted, whatever its text holds.
        if (picture) {
            listener.onChatDeleted(chat);
            return;
        }
        // A null text counts as empty and so matches nothing.
        Matcher matcher = ITEM_ID.matcher(chat.getText() != null ? chat.getText() : "");
        if (!matcher.find()) {
            return;
        }
        // Digits beyond the range of long make parseLong throw NumberFormatException.
        long id = Long.parseLong(matcher.group(1));
        // Lookup order is pins, routes, drawings, then posts: an id found in both pins and routes
        // opens the pin, and an id in none does nothing.
        if (pins.containsKey(id)) {
            listener.onPinSelected(pins.get(id));
        } else if (routes.containsKey(id)) {
            listener.onRouteSelected(routes.get(id));
        } else if (drawings.containsKey(id)) {
            listener.onDrawingSelected(drawings.get(id));
        } else if (posts.containsKey(id)) {
            listener.onPostSelected(posts.get(id));
        }
    }

    /** Shows the panel at its small height. */
    public void open() {
        setPanelState(PanelState.COLLAPSED);
    }

    public void collapse() {
        setPanelState(PanelState.COLLAPSED);
    }

    public void expand() {
        setPanelState(PanelState.EXPANDED);
    }

    public void hide() {
        setPanelState(PanelState.HIDDEN);
    }

    public void dismiss() {
        hide();
    }

    /**
     * Anchored, collapsed and expanded all count as opened.
     */
    public boolean isOpened() {
        return getPanelState() != PanelState.HIDDEN;
    }

    public boolean isCollapsed() {
        return getPanelState() == PanelState.COLLAPSED;
    }

    public boolean isExpanded() {
        return getPanelState() == PanelState.EXPANDED;
    }

    /**
     * An expanded panel drops to its small height on back when the listener agrees: true when the
     * back press was taken.
     */
    public boolean handleBackPressed() {
        // With no listener the panel always collapses; anchored or collapsed panels leave the back
        // press to the caller.
        if (isExpanded() && (listener == null || listener.onBack())) {
            collapse();
            return true;
        }
        return false;
    }
}
