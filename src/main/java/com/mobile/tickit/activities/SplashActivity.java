/*
 * Shows the splash layout, then after a fixed delay starts the search screen and finishes itself,
 * so this screen runs only once per launch.
 */
package com.mobile.tickit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mobile.tickit.R;

/**
 * The launcher screen: shows the splash for a moment, then opens the search screen.
 */
public class SplashActivity extends Activity {
    private static final long SPLASH_DURATION_MS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity_layout);

        // The posted Runnable runs later on the main thread, so onCreate returns at once and the
        // layout is drawn during the wait.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, SearchActivity.class));
                // Finishing takes the splash off the back stack, so Back from search does not come
                // back here.
                finish();
            }
        }, SPLASH_DURATION_MS);
    }
}
