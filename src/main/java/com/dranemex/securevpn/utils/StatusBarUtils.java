package com.dranemex.securevpn.utils;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowCompat;

public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * Edge-to-edge screens draw under the status bar: its icons are made dark so they stay readable
     * on the screens' light backgrounds.
     */
    public static void setupStatusBar(Activity activity) {
        Window window = activity.getWindow();
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(true);
    }
}
