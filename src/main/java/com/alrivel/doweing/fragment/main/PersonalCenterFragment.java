/*
 * Shows the given user's name and id in one large text view built in code. The user may be set
 * before or after the view exists: setUser and onCreateView both call showUser, which writes the
 * text only once both are there.
 */
package com.alrivel.doweing.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.model.User;

/**
 * The home screen's account tab: the signed-in user's name and id.
 */
public class PersonalCenterFragment extends BaseFragment {

    private User user;
    private TextView nameText;

    public void setUser(User user) {
        this.user = user;
        showUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nameText = new TextView(requireContext());
        nameText.setTextSize(20);
        nameText.setPadding(40, 40, 40, 40);
        showUser();
        return nameText;
    }

    private void showUser() {
        if (nameText != null && user != null) {
            // A user named Ann with id 42 shows as "Ann (#42)".
            nameText.setText(user.getName() + " (#" + user.getId() + ")");
        }
    }
}
