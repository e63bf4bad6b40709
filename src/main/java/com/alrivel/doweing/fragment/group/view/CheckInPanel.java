/*
 * Dialog panel with one row per check-in pin. refresh() rebuilds the rows, reading each pin's
 * checked-in state for the current user, and the row buttons call back to the listener. A check-in
 * goes through GroupSync, and the panel refreshes and notifies the listener only after the server
 * answers without error. Clearing a pin drops it from the list and marks it dismissed in
 * GroupViewFactory before the listener hears of it.
 */
package com.alrivel.doweing.fragment.group.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PinCard;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.widget.AlertUtils;

import java.util.Collection;

import tw.com.px.gx2.R;

/**
 * The check-in pins whose range the member is in: each row checks in (on the server), shows the
 * pin's check-ins, opens the pin or clears it from the list.
 */
public class CheckInPanel extends GroupDialogView {

    public interface Listener {
        void onPinSelected(Pin pin);

        void onCheckIn(Pin pin, PostComment comment);

        void onPinCleared(Pin pin);

        void onShowPinInfo(Pin pin);

        void onDismiss();
    }

    private final User user;
    private final Collection<GroupMember> members;
    private Listener listener;

    public CheckInPanel(Context context, User user, Collection<GroupMember> members) {
        super(context, R.string.title_check_in_panel);
        this.user = user;
        this.members = members;
        // However the dialog closes, the listener's onDismiss is called, if a listener is set.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Builds the rows again, with each pin's check-in state. */
    @Override
    public void refresh() {
        rows.removeAllViews();
        for (final Pin item : pins) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView title = new TextView(getContext());
            // Sets both the check mark on the title and whether the check-in button is enabled.
            boolean checkedIn = GroupViewFactory.hasCheckedIn(item, user.getId());
            title.setText(item.getTitle() + (checkedIn ? " ✓" : ""));
            title.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPinSelected(item);
                }
            });
            // Zero width with weight 1 lets the title take the space the buttons leave.
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button checkIn = button(R.string.btn_check_in, v -> checkIn(item));
            checkIn.setEnabled(!checkedIn);
            row.addView(checkIn);
            row.addView(button(R.string.btn_detail, v -> {
                if (listener != null) {
                    listener.onShowPinInfo(item);
                }
            }));
            row.addView(button(R.string.btn_clear, v -> {
                // Removes the pin from the shown list and records the dismissal by id, then
                // rebuilds the rows at once.
                pins.remove(item);
                GroupViewFactory.getInstance().setDismissed(item.getId(), true);
                refresh();
                if (listener != null) {
                    listener.onPinCleared(item);
                }
            }));
            rows.addView(row);
        }
    }

    private Button button(int text, View.OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(click);
        return button;
    }

    private void checkIn(final Pin item) {
        // Asynchronous: the row stays as it is until the answer arrives.
        GroupSync.checkIn(item, PinCard.buildStatus(PinCard.CHECK_IN_TYPES[0]), new ItemCallback<Pin, PostComment>() {
            @Override
            public void onResult(ApiError error, Pin checked, PostComment comment) {
                // On failure an error alert is shown and the listener is not called.
                if (error != null) {
                    AlertUtils.showError(getContext(), getContext().getString(R.string.msg_check_in_failed), error);
                    return;
                }
                // The listener receives the pin and comment the server returned, not the tapped
                // item.
                refresh();
                if (listener != null) {
                    listener.onCheckIn(checked, comment);
                }
            }
        });
    }
}
