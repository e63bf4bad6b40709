package com.zenlavik.fnmulticam;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The camera app's activity.
 */
public class MainActivity extends AppCompatActivity {

    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.mc_activity_main);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
