/*
 * Shows a map centred on a given camera position above a slider for an angle from 0 to 359 and two
 * buttons. open sets the fields before the fragment is shown, so they are in place when
 * onCreateView reads them. Either button stores the choice in a static field of PinEditorFragment
 * and goes back, which is how the editor gets the result. The map view is driven by hand through
 * the fragment's resume, pause and destroy-view callbacks.
 */
package com.alrivel.doweing.pin.editor;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.FragmentNavigator;
import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.model.CameraPosition;

import tw.com.px.gx2.R;

/**
 * Picks the direction (0 to 359 degrees) that a speed camera watches, over the map at the pin's
 * place. Done writes it to {@link PinEditorFragment#speedCamAngle}; "no direction" writes "none".
 */
public class DirectionPickerFragment extends BaseFragment {

    private CameraPosition cameraPosition;
    private int speedLimit;
    private int angle;
    private FNMapView mapView;

    public static void open(boolean animated, CameraPosition cameraPosition, int speedLimit, Integer angle) {
        DirectionPickerFragment fragment = new DirectionPickerFragment();
        fragment.cameraPosition = cameraPosition;
        fragment.speedLimit = speedLimit;
        // A missing angle starts the slider at 0.
        fragment.angle = angle != null ? angle : 0;
        FragmentNavigator.getInstance().showFragment(fragment, animated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        mapView = new FNMapView(requireContext());
        // The map view needs its lifecycle calls forwarded; this onCreate pairs with the onResume,
        // onPause and onDestroy calls below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(map -> {
            // The camera moves without animation once the map is ready; with no position the map
            // keeps its default view.
            if (cameraPosition != null) {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });
        // Height 0 with weight 1 lets the map take all the space the label, slider and buttons
        // leave.
        root.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        final TextView value = new TextView(requireContext());
        value.setGravity(Gravity.CENTER);
        value.setTextSize(22);
        value.setText(speedLimit + " km/h  " + angle + "°");
        root.addView(value);

        SeekBar seekBar = new SeekBar(requireContext());
        seekBar.setMax(359);
        seekBar.setProgress(angle);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Every slider change, whether from the user or from setProgress, updates angle
                // and the label, so Done sends what is shown.
                angle = progress;
                value.setText(speedLimit + " km/h  " + angle + "°");
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        root.addView(seekBar);

        LinearLayout buttons = new LinearLayout(requireContext());
        TextView none = new TextView(requireContext());
        none.setText(R.string.direction_none);
        none.setPadding(30, 30, 30, 30);
        // The text none is written instead of a number, so readers of speedCamAngle must handle a
        // non-numeric value.
        none.setOnClickListener(v -> finish("none"));
        buttons.addView(none, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView done = new TextView(requireContext());
        done.setText(R.string.confirm_done);
        done.setPadding(30, 30, 30, 30);
        done.setGravity(Gravity.END);
        done.setOnClickListener(v -> finish(String.valueOf(angle)));
        buttons.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    private void finish(String direction) {
        PinEditorFragment.speedCamAngle = direction;
        // The value is set before going back, so it is already there when the previous screen
        // returns.
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
