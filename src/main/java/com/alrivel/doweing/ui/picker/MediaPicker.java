/*
 * Lists media files found on shared storage, lets the user check one or several, then returns
 * their absolute paths to the fragment that opened the picker. Both open methods go through show,
 * which stores the settings and the preselected paths on a new instance before it is shown.
 * onCreateView scans the folders each time the view is built, and deliver reads the checked rows
 * back by index into the same files list. The target fragment must be a BaseFragment, since the
 * result is sent through its sendFragmentResult.
 */
package com.alrivel.doweing.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.FragmentNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tw.com.px.gx2.R;

/**
 * Picks audio (type 8), video (82) or image (84) files from the device's shared media folders,
 * in a list or a grid. The four-argument open picks one file and returns EXTRA_MEDIA_PATH; the
 * six-argument open picks up to maxCount files, starting from the given paths, and returns
 * EXTRA_MULTI_MEDIA_PATH. The result goes to the opening fragment's onFragmentResult.
 */
public class MediaPicker extends BaseFragment {

    public enum Layout {
        LINEAR,
        GRID
    }

    /**
     * Endings are compared with lower-cased file names, so they must stay lower case.
     */
    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};
    private static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};
    private static final String[] AUDIO_TYPES = {".mp3", ".wav", ".m4a", ".aac", ".ogg", ".amr", ".3gp"};

    private int mediaType;
    private Layout layout;
    private boolean multiple;
    /**
     * Stays 1 unless the multi-file open sets it; the single-choice list never reads it.
     */
    private int maxCount = 1;
    /**
     * Absolute paths to check when the list is built; filled only from the preselected array and
     * not updated by taps.
     */
    private final ArrayList<String> chosen = new ArrayList<>();
    /**
     * The rows of the list in display order; deliver maps checked positions back to these files.
     */
    private final ArrayList<File> files = new ArrayList<>();
    private AbsListView listView;

    public static void open(Fragment target, int requestCode, int mediaType, Layout layout) {
        // Single choice: maxCount 1 and no preselection.
        show(target, requestCode, mediaType, layout, false, 1, null);
    }

    public static void open(Fragment target, int requestCode, int mediaType, Layout layout, int maxCount, String[] preselected) {
        show(target, requestCode, mediaType, layout, true, maxCount, preselected);
    }

    private static void show(Fragment target, int requestCode, int mediaType, Layout layout, boolean multiple, int maxCount, String[] preselected) {
        MediaPicker picker = new MediaPicker();
        // The target and request code tell deliver where to send the result and under which code.
        picker.setTargetFragment(target, requestCode);
        picker.mediaType = mediaType;
        picker.layout = layout;
        picker.multiple = multiple;
        picker.maxCount = maxCount;
        if (preselected != null) {
            picker.chosen.addAll(Arrays.asList(preselected));
        }
        FragmentNavigator.getInstance().showFragment(picker, true);
    }

    /** The files of the picker's type in the shared folders, newest first. */
    static ArrayList<File> findMedia(int mediaType) {
        String[] folders;
        String[] endings;
        // Type 8 scans the music and downloads folders, 82 movies and DCIM, and any other value
        // pictures and DCIM.
        if (mediaType == 8) {
            folders = new String[]{Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_DOWNLOADS};
            endings = AUDIO_TYPES;
        } else if (mediaType == 82) {
            folders = new String[]{Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DCIM};
            endings = VIDEO_TYPES;
        } else {
            folders = new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM};
            endings = IMAGE_TYPES;
        }
        ArrayList<File> found = new ArrayList<>();
        for (String folder : folders) {
            collect(Environment.getExternalStoragePublicDirectory(folder), endings, found);
        }
        // Sorting by last-modified time, descending, puts the newest file first; files from both
        // folders are collected before sorting, so they are interleaved by date.
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return found;
    }

    private static void collect(File dir, String[] endings, List<File> found) {
        // listFiles returns null for a folder that is missing or unreadable, which ends this
        // branch instead of failing.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subfolders are walked recursively, so nested album folders are included.
                collect(child, endings, found);
            } else {
                String name = child.getName().toLowerCase();
                for (String ending : endings) {
                    if (name.endsWith(ending)) {
                        found.add(child);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is rebuilt on every view creation, so files added in the meantime appear after
        // coming back.
        files.clear();
        files.addAll(findMedia(mediaType));
        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        if (layout == Layout.GRID) {
            GridView grid = new GridView(requireContext());
            grid.setNumColumns(3);
            listView = grid;
        } else {
            listView = new ListView(requireContext());
        }
        // Choice mode and row layout both follow multiple, so single mode shows radio-style rows
        // that keep one check.
        listView.setChoiceMode(multiple ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(requireContext(),
                multiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice, names));
        // A preselected path that is not among the found files is dropped, since only found rows
        // can be checked.
        for (int i = 0; i < files.size(); i++) {
            if (chosen.contains(files.get(i).getAbsolutePath())) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // More than maxCount files cannot be checked.
            if (multiple && listView.getCheckedItemCount() > maxCount) {
                // The list has already checked the tapped row when this runs, so unchecking it
                // undoes the step past the limit; with maxCount 3, a fourth tap leaves three
                // checked.
                listView.setItemChecked(position, false);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView done = new TextView(requireContext());
        done.setText(R.string.confirm_done);
        done.setGravity(Gravity.CENTER);
        done.setTextSize(20);
        done.setPadding(0, 30, 0, 30);
        done.setBackgroundColor(0xFF1E88E5);
        done.setTextColor(0xFFFFFFFF);
        done.setOnClickListener(v -> deliver());
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void deliver() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (listView.isItemChecked(i)) {
                paths.add(files.get(i).getAbsolutePath());
            }
        }
        Intent data = new Intent();
        if (multiple) {
            // With multiple choice the result is OK even when the array is empty.
            data.putExtra("EXTRA_MULTI_MEDIA_PATH", paths.toArray(new String[0]));
        } else if (paths.size() > 0) {
            data.putExtra("EXTRA_MEDIA_PATH", paths.get(0));
        }
        // Single choice with nothing checked reports RESULT_CANCELED and no extra.
        int result = multiple || paths.size() > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // The way back comes before the result, so that work the result starts finds its screen shown again.
        popTo(getTargetFragment().getClass());
        ((BaseFragment) getTargetFragment()).sendFragmentResult(getTargetRequestCode(), result, data);
    }
}
