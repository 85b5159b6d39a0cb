package com.dranemex.securevpn.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import com.dranemex.securevpn.R;
import com.dranemex.securevpn.fragments.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** Starts the app as the launcher does: the enabled launcher alias names Dashboard. */
    static Dashboard launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals("com.dranemex.securevpn.MainActivityDefault", intent.getComponent().getClassName());
        Dashboard dashboard = (Dashboard) Robolectric.buildActivity(
                Class.forName(info.targetActivity).asSubclass(Dashboard.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    @Test
    public void startShowsHomeAndVersion() throws Exception {
        Dashboard dashboard = launch();
        assertEquals(Home.class, dashboard.getSupportFragmentManager().findFragmentByTag("tab_0").getClass());
        TextView version = dashboard.navigationView.getHeaderView(0).findViewById(R.id.version_name);
        assertEquals("Version 27.5", version.getText().toString());
    }
}
