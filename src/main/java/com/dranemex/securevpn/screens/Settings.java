/*
 * Shows the activity_settings layout and sets one click listener, on the view with id app_icon. A
 * tap there starts AppIdentityActivity through an explicit Intent, and the screen handles nothing
 * else.
 */
package com.dranemex.securevpn.screens;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dranemex.securevpn.R;

/**
 * Settings screen; its one entry opens the app icon screen.
 */
public class Settings extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.app_icon).setOnClickListener(
                v -> startActivity(new Intent(this, AppIdentityActivity.class)));
    }
}
