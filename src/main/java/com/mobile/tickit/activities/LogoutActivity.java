/*
 * Logs the user out by clearing the logged-in flag, then opens the splash screen and finishes
 * itself, so this screen shows only briefly. The stored user id is not changed here.
 */
package com.mobile.tickit.activities;

import android.content.Intent;
import android.os.Bundle;

import com.mobile.tickit.R;
import com.mobile.tickit.base.BaseActivity;
import com.mobile.tickit.helpers.SharedPreferencesHelper;

public class LogoutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferencesHelper.setUserLogged(getApplicationContext(), false);
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void initializeContentView() {
        setContentView(R.layout.logout_layout);
    }
}
