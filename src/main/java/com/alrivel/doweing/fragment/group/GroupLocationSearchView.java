/*
 * Builds a search box above a result list in code. The IME search action or the Enter key starts a
 * geocoder lookup of the typed text on a new thread, and the results are posted back to the main
 * thread, where two parallel lists are refilled. A tap on a result hides the view and reports the
 * row's label and coordinates to the listener. A back press while the view is shown hides it and
 * reports a dismissal instead. With no listener set, the view only hides.
 */
package com.alrivel.doweing.fragment.group;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlavik.fnmapkit.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tw.com.px.gx2.R;

/**
 * A place search over the map: the typed text is looked up with the platform geocoder on a worker
 * thread, and the place tapped in the result list is handed to the listener.
 */
public class GroupLocationSearchView extends LinearLayout {

    public interface SearchListener {
        void onLocationSelected(String locationName, LatLng latLng);

        void onDismiss();
    }

    /**
     * Bound to the main looper so the worker thread can hand its results back to the thread that
     * owns the adapter and the list.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EditText input;
    private final ArrayAdapter<String> resultAdapter;
    /**
     * Kept index-aligned with resultAdapter: both are cleared and appended to together, so row n
     * of the list is always results.get(n).
     */
    private final ArrayList<Address> results = new ArrayList<>();
    private SearchListener listener;

    public GroupLocationSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        input = new EditText(context);
        input.setHint(R.string.search_location_hint);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            // Some keyboards send the search action id and others send a plain Enter key event;
            // either one starts the search, and the event is consumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(v.getText().toString());
                return true;
            }
            return false;
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        resultAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(context);
        list.setAdapter(resultAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Relies on the index alignment between this list and the adapter rows.
            Address address = results.get(position);
            setVisibility(GONE);
            if (listener != null) {
                listener.onLocationSelected(resultAdapter.getItem(position), new LatLng(address.getLatitude(), address.getLongitude()));
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    private void search(final String text) {
        // Blank or whitespace-only text starts no lookup and leaves the previous results on
        // screen.
        if (text.trim().isEmpty()) {
            return;
        }
        final Geocoder geocoder = new Geocoder(getContext());
        new Thread(() -> {
            List<Address> found;
            try {
                // Asks for at most ten matches; this call blocks on the network, which is why it
                // runs off the main thread.
                found = geocoder.getFromLocationName(text, 10);
            } catch (IOException e) {
                // A failed lookup is treated like no match, so the list is emptied rather than
                // left showing old results.
                found = null;
            }
            final List<Address> places = found != null ? found : new ArrayList<>();
            handler.post(() -> {
                results.clear();
                resultAdapter.clear();
                for (Address address : places) {
                    // Places without coordinates are dropped from both lists, so a tapped row
                    // always has a position to report.
                    if (address.hasLatitude() && address.hasLongitude()) {
                        results.add(address);
                        String name = address.getFeatureName();
                        // Uses the first address line when the place has any (the max index is -1
                        // when there are none), otherwise the feature name.
                        resultAdapter.add(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : name);
                    }
                }
            });
        }).start();
    }

    /**
     * Closes an open search; returns whether the back press was used for it.
     */
    public boolean handleBackPressed() {
        // Returning false lets the caller handle the back press normally when the search is
        // already hidden.
        if (getVisibility() != VISIBLE) {
            return false;
        }
        setVisibility(GONE);
        if (listener != null) {
            listener.onDismiss();
        }
        return true;
    }
}
