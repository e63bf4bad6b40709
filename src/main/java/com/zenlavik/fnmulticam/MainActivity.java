/*
 * Starts the app: it publishes itself as instance, sets up the CommonUtils folders and, on a fresh
 * start only, adds the live screen.
 */
package com.zenlavik.fnmulticam;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlavik.fnmulticam.fragment.live.LiveFragment;

/**
 * The camera app's activity: it shows the live screen.
 */
public class MainActivity extends AppCompatActivity {

    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        CommonUtils.init(this);
        setContentView(R.layout.mc_activity_main);
        // After recreation the fragment manager restores the live fragment itself, so adding it
        // again would show two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mc_fragment_container, new LiveFragment(), "live")
                    .commitNow();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
