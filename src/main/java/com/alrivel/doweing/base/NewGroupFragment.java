/*
 * Builds a plain form for a new group in code: a name field, a spinner of every
 * Constants.GroupType value, and a create button. The button checks the trimmed name, then sends
 * it and the chosen type through PostSender.createGroup. On success it opens GroupMapFragment for
 * the returned group, and on failure it shows the ApiError in an alert. The user given to start is
 * only passed on to the map screen.
 */
package com.alrivel.doweing.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.GroupMapFragment;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.widget.AlertUtils;

import tw.com.px.gx2.R;

/**
 * Creates a group (name and kind) on the server and opens its map.
 */
public class NewGroupFragment extends BaseFragment {

    private User user;

    public static void start(User user, boolean animated) {
        NewGroupFragment fragment = new NewGroupFragment();
        fragment.user = user;
        FragmentNavigator.getInstance().showFragment(fragment, animated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(40, 40, 40, 40);
        final EditText nameInput = new EditText(requireContext());
        nameInput.setHint(R.string.new_group_name_hint);
        root.addView(nameInput);
        final Spinner typeSpinner = new Spinner(requireContext());
        // The adapter takes the enum's values in declaration order, so the selected item can be
        // cast straight back to GroupType.
        typeSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, Constants.GroupType.values()));
        root.addView(typeSpinner);
        Button create = new Button(requireContext());
        create.setText(R.string.confirm_create);
        create.setOnClickListener(v -> {
            String name = nameInput.getText().toString().trim();
            // A blank or all-space name sends nothing; the alert repeats the field's hint as its
            // message.
            if (name.isEmpty()) {
                AlertUtils.showMessage(requireContext(), getString(R.string.new_group_title), getString(R.string.new_group_name_hint));
                return;
            }
            PostSender.createGroup(name, (Constants.GroupType) typeSpinner.getSelectedItem(), new ResultCallback<Group2>() {
                @Override
                public void onResult(ApiError error, Group2 group) {
                    // The server may answer after the user has left the screen; without this
                    // check, requireContext and getString would throw on a detached fragment.
                    if (!isAdded()) {
                        return;
                    }
                    if (error != null) {
                        AlertUtils.showError(requireContext(), getString(R.string.new_group_title), error);
                    } else {
                        // The map opens on top of this form, which stays on the back stack, so
                        // going back from the map returns here.
                        GroupMapFragment.open(false, user, group, false, false, null, null, null, null);
                    }
                }
            });
        });
        root.addView(create);
        return root;
    }
}
