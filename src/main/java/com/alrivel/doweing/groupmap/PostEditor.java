/*
 * open fills the fields from the post's elements before any view exists, then onCreateView builds
 * the inputs bound to those fields. The choose buttons open ChooseObjectFragment and the grid's
 * add cell opens MediaPicker; both answer through onFragmentResult, which updates entries or
 * pictures and redraws if the views exist. send checks the title, then uploadPictures walks the
 * grid one upload at a time and finally calls sendPost, which turns buildElements into text and
 * creates or updates the post. The pictures list is shared with MediaAdapter, and position 0 is
 * always its add cell.
 */
package com.alrivel.doweing.groupmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.drawing.adapter.MediaAdapter;
import com.alrivel.doweing.fragment.drawing.adapter.MediaEntry;
import com.alrivel.doweing.fragment.drawing.adapter.MediaItem;
import com.alrivel.doweing.fragment.group.GroupMapFragment;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingElement;
import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.Picture;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.DownloadCallback;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.model.element.ElementType;
import com.alrivel.doweing.ui.picker.MediaPicker;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.ScreenScaler;

import java.io.File;
import java.util.ArrayList;

import tw.com.px.gx2.R;

/**
 * Writes a post of a group, or edits one: a title, a text, the points, routes and drawings chosen
 * on the map (ChooseObjectFragment) and pictures picked from the device (MediaAdapter). Sending
 * uploads the new pictures and stores the post's body in the post-body text format of
 * {@link Post#toText}.
 */
public class PostEditor extends BaseFragment {

    /**
     * Tell onFragmentResult which screen answered; any code other than these four is read as
     * drawings.
     */
    static final int REQUEST_POINTS = 1;
    static final int REQUEST_ROUTES = 2;
    static final int REQUEST_DRAWINGS = 3;
    static final int REQUEST_PICTURES = 4;

    private User user;
    private Group2 group;
    private Post post;

    /**
     * Updated on every keystroke by SimpleWatcher, so the text outlives the views and is what send
     * reads.
     */
    private String title = "";
    private String body = "";
    /**
     * The adapter holds this same pictures list, so every change to it must be followed by a
     * notify call.
     */
    final ArrayList<MediaEntry> entries = new ArrayList<>();
    final ArrayList<MediaItem> pictures = new ArrayList<>();

    /**
     * Null until onCreateView; onFragmentResult uses it to know whether there are views to redraw.
     */
    private LinearLayout entryList;
    private MediaAdapter pictureAdapter;

    /**
     * Opens the editor for a new post of the group (post null) or for the given post.
     */
    public static void open(BaseFragment from, User user, Group2 group, Post post) {
        PostEditor editor = new PostEditor();
        editor.user = user;
        editor.group = group;
        editor.post = post;
        // Added before the post's pictures so the add cell is at position 0; both removal paths
        // skip that position.
        editor.pictures.add(MediaItem.createAddButton());
        if (post != null) {
            // A null title becomes empty; a TITLE element among the items then overwrites it.
            editor.title = post.getTitle() != null ? post.getTitle() : "";
            for (DrawingElement element : post.getItems()) {
                editor.addElement(element);
            }
        }
        FragmentNavigator.getInstance().showFragment(editor, true);
    }

    private void addElement(DrawingElement element) {
        // Element types other than those listed are dropped here, so they are missing from
        // buildElements when the post is saved.
        switch (element.getType()) {
            case TITLE:
                title = (String) element.getValue();
                break;
            case BODY:
                body = (String) element.getValue();
                break;
            case PICTURE:
                pictures.add(MediaItem.createFileItem((Picture) element.getValue()));
                break;
            case POINT:
            case ROUTE:
            case DRAWING:
            case ERROR:
                // Entries from an existing post are removable, the same as newly chosen ones.
                entries.add(MediaEntry.ofElement(element, true));
                break;
            default:
                break;
        }
    }

    /**
     * The chosen ids as elements: the stored object when it is known here, else its id alone.
     */
    static DrawingElement elementOf(ElementType type, long id) {
        // Looks the id up locally; when nothing is found, the element carries only the type and
        // id, for example a ROUTE with id 17 becomes DrawingElement.of(ROUTE, 17). Every type
        // other than POINT and ROUTE is looked up as a Drawing.
        if (type == ElementType.POINT) {
            Pin pin = Pin.findById(id);
            return pin != null ? DrawingElement.of(pin) : DrawingElement.of(type, id);
        } else if (type == ElementType.ROUTE) {
            Route route = Route.findById(id);
            return route != null ? DrawingElement.of(route) : DrawingElement.of(type, id);
        }
        Drawing drawing = Drawing.findById(id);
        return drawing != null ? DrawingElement.of(drawing) : DrawingElement.of(type, id);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty answer leaves all state unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICTURES) {
            // The picker's answer replaces the pictures not sent yet.
            for (int i = pictures.size() - 1; i > 0; i--) {
                if (pictures.get(i).file.isLocal()) {
                    pictures.remove(i);
                }
            }
            for (String path : data.getStringArrayExtra("EXTRA_MULTI_MEDIA_PATH")) {
                pictures.add(MediaItem.createFileItem(Picture.fromFile(new File(path))));
            }
        } else {
            ElementType type = requestCode == REQUEST_POINTS ? ElementType.POINT
                    : requestCode == REQUEST_ROUTES ? ElementType.ROUTE : ElementType.DRAWING;
            String ids = data.getStringExtra("EXTRA_CHOOSE_POST_ITEMS");
            data.removeExtra("EXTRA_CHOOSE_POST_ITEMS");
            if (ids != null && !ids.isEmpty()) {
                // A value like "12, 15" is split and trimmed into 12 and 15, each appended as a
                // removable entry; ids already in the list are not checked, so choosing the same
                // point twice lists it twice.
                for (String id : ids.split(",")) {
                    entries.add(MediaEntry.ofElement(elementOf(type, Long.parseLong(id.trim())), true));
                }
            }
        }
        // Answers can come before the views exist; the lists are updated anyway and onCreateView
        // shows them later.
        if (entryList != null) {
            showEntries();
            pictureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenScaler scaler = new ScreenScaler(requireContext(), 1080, 1920, 0);
        FNActionBar actionBar = getActionBar();
        actionBar.reset();
        // Closing leaves without saving anything.
        actionBar.setStartImage(R.drawable.btn_nav_x_close_black, v -> onBackPressed());
        actionBar.setGrayFirstText(getString(post == null ? R.string.title_new_post : R.string.title_edit_post), Gravity.CENTER, null);
        actionBar.setEndText(getString(R.string.btn_send_post), getResources().getColor(R.color.dw_primary), v -> send());
        actionBar.show();

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(40, 20, 40, 20);

        EditText titleInput = new EditText(requireContext());
        titleInput.setHint(R.string.basic_title);
        // Filled from the field so a recreated view shows the text typed so far.
        titleInput.setText(title);
        titleInput.addTextChangedListener(new SimpleWatcher(text -> title = text));
        root.addView(titleInput);

        EditText bodyInput = new EditText(requireContext());
        bodyInput.setHint(R.string.bulletin_input_tip);
        bodyInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        bodyInput.setMinLines(3);
        bodyInput.setText(body);
        bodyInput.addTextChangedListener(new SimpleWatcher(text -> body = text));
        root.addView(bodyInput);

        LinearLayout chooseButtons = new LinearLayout(requireContext());
        // Each button opens the chooser with its own request code, so the answer lands in the
        // matching branch of onFragmentResult.
        addChooseButton(chooseButtons, R.string.title_choose_points, REQUEST_POINTS, GroupMapFragment.ChooseType.PIN);
        addChooseButton(chooseButtons, R.string.title_choose_routes, REQUEST_ROUTES, GroupMapFragment.ChooseType.ROUTE);
        addChooseButton(chooseButtons, R.string.title_choose_drawings, REQUEST_DRAWINGS, GroupMapFragment.ChooseType.DRAWING);
        root.addView(chooseButtons);

        entryList = new LinearLayout(requireContext());
        entryList.setOrientation(LinearLayout.VERTICAL);
        root.addView(entryList);
        // Draws the entries gathered so far, including those from the post being edited.
        showEntries();

        RecyclerView pictureGrid = new RecyclerView(requireContext());
        pictureGrid.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        pictureAdapter = new MediaAdapter(scaler, pictures);
        pictureAdapter.setListener(new MediaAdapter.MediaAdapterListener() {
            @Override
            public void onAddClick() {
                // The preselection lists only local pictures, skipping the add cell and pictures
                // already on the server.
                ArrayList<String> paths = new ArrayList<>();
                for (MediaItem item : pictures) {
                    if (!item.isAddButton && item.file.isLocal()) {
                        paths.add(item.file.getFile().getAbsolutePath());
                    }
                }
                MediaPicker.open(PostEditor.this, REQUEST_PICTURES, 84, MediaPicker.Layout.GRID, 9, paths.toArray(new String[0]));
            }

            @Override
            public void onItemClick(int position) {
                // Position 0 is the add cell; any other click removes that picture at once,
                // without asking.
                if (position > 0) {
                    pictures.remove(position);
                    pictureAdapter.notifyItemRemoved(position);
                }
            }
        });
        pictureGrid.setAdapter(pictureAdapter);
        root.addView(pictureGrid);

        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(root);
        return scroll;
    }

    private void addChooseButton(LinearLayout row, int label, final int requestCode, final GroupMapFragment.ChooseType type) {
        Button button = new Button(requireContext());
        button.setText(label);
        button.setAllCaps(false);
        // This fragment is passed as the chooser's target so the answer comes back to
        // onFragmentResult.
        button.setOnClickListener(v -> ChooseObjectFragment.showChooser(user, group, this, requestCode, type));
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void showEntries() {
        // Rebuilds every row on each call, so the rows always match entries.
        entryList.removeAllViews();
        for (final MediaEntry entry : entries) {
            LinearLayout row = new LinearLayout(requireContext());
            TextView label = new TextView(requireContext());
            label.setText(describe(entry.element));
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (entry.removable) {
                TextView remove = new TextView(requireContext());
                remove.setText("\u2715");
                remove.setPadding(20, 10, 20, 10);
                remove.setOnClickListener(v -> {
                    // Removes the first entry equal to this one, then redraws the whole list.
                    entries.remove(entry);
                    showEntries();
                });
                row.addView(remove);
            }
            entryList.addView(row);
        }
    }

    private String describe(DrawingElement element) {
        // The label depends on the value's class; any value that is not a Pin, Route or Drawing is
        // treated as an ErrorBlock.
        Object value = element.getValue();
        if (value instanceof Pin) {
            return getString(R.string.post_item_point) + " " + ((Pin) value).getTitle();
        } else if (value instanceof Route) {
            return getString(R.string.post_item_route) + " " + ((Route) value).getTitle();
        } else if (value instanceof Drawing) {
            return getString(R.string.post_item_drawing) + " #" + ((Drawing) value).getId();
        }
        return element.getType() + " #" + ((com.alrivel.doweing.model.ErrorBlock) value).getId();
    }

    /**
     * The post as elements: title, text, the chosen items and the pictures, in that order.
     */
    ArrayList<DrawingElement> buildElements() {
        ArrayList<DrawingElement> elements = new ArrayList<>();
        // The title always comes first and the body only when it is not blank; both are trimmed,
        // so a body of "  hi \n" is stored as "hi".
        elements.add(DrawingElement.ofTitle(title.trim()));
        if (!body.trim().isEmpty()) {
            elements.add(DrawingElement.ofBody(body.trim()));
        }
        for (MediaEntry entry : entries) {
            elements.add(entry.element);
        }
        // Called after uploadPictures, so these are the uploaded pictures, not the local files.
        for (MediaItem item : pictures) {
            if (!item.isAddButton) {
                elements.add(DrawingElement.of(item.file));
            }
        }
        return elements;
    }

    private void send() {
        // A blank title such as "   " stops here with a message; nothing is uploaded.
        if (title.trim().isEmpty()) {
            AlertUtils.showMessage(requireContext(), getString(R.string.title_new_post), getString(R.string.msg_post_title_required));
            return;
        }
        // Starts at 1 to step over the add cell.
        uploadPictures(1);
    }

    /**
     * Uploads the local pictures one by one, from position index of the grid on, putting the
     * uploaded picture in its place; then sends the post.
     */
    private void uploadPictures(final int index) {
        // Each upload starts only after the previous one finishes, so grid order is kept. For
        // [add, server A, local B]: index 1 is skipped, index 2 is uploaded and replaced, and
        // index 3 ends in sendPost.
        if (index >= pictures.size()) {
            sendPost();
            return;
        }
        final MediaItem item = pictures.get(index);
        if (!item.file.isLocal()) {
            uploadPictures(index + 1);
            return;
        }
        DrawingFileLoader.upload(requireContext(), item.file.getFile(), new DownloadCallback() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onComplete(ApiError error, File source, Attachment uploaded) {
                // If the editor has left the screen, the chain stops and no post is sent.
                if (!isAdded()) {
                    return;
                }
                // On an error the chain stops; pictures uploaded so far keep their replacements,
                // and tapping send again restarts from index 1.
                if (error != null) {
                    AlertUtils.showError(requireContext(), getString(R.string.msg_send_post_failed), error);
                    return;
                }
                // The uploaded attachment takes the local item's place at the same index.
                pictures.set(index, MediaItem.createFileItem((Picture) uploaded));
                uploadPictures(index + 1);
            }
        });
    }

    private void sendPost() {
        // The text is built only after every upload, so the pictures appear in their server form.
        String text = Post.toText(buildElements());
        ResultCallback<Post> callback = new ResultCallback<Post>() {
            @Override
            public void onResult(ApiError error, Post result) {
                if (!isAdded()) {
                    return;
                }
                if (error != null) {
                    AlertUtils.showError(requireContext(), getString(R.string.msg_send_post_failed), error);
                } else {
                    // Success closes the editor; on failure it stays open with everything still
                    // filled in.
                    onBackPressed();
                }
            }
        };
        // A null post means a new post in the group; otherwise the given post is updated. The
        // trimmed title is passed on its own as well as inside the text.
        if (post == null) {
            PostSender.createPost(group, title.trim(), text, callback);
        } else {
            PostSender.updatePost(post, title.trim(), text, callback);
        }
    }

    /**
     * Reports the full text after every change and ignores the other two callbacks.
     */
    private static class SimpleWatcher implements android.text.TextWatcher {
        interface Change {
            void onText(String text);
        }

        private final Change change;

        SimpleWatcher(Change change) {
            this.change = change;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            change.onText(s.toString());
        }
    }
}
