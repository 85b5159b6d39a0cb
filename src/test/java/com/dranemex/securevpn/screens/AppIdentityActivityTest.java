/*
 * Robolectric tests for AppIdentityActivity and for the Settings entry that opens it. Choosing an
 * icon there enables one activity alias of com.dranemex.securevpn.MainActivity and disables the
 * others. state reads each alias's enabled setting from the package manager, and the binding's
 * check marks show which alias is chosen.
 */
package com.dranemex.securevpn.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.dranemex.securevpn.R;
import com.dranemex.securevpn.databinding.ActivityAppIdentityBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppIdentityActivityTest {

    /**
     * Alias suffixes, in the same order as the binding's check fields in the first test; each one
     * names the component MainActivity plus the suffix, for example MainActivityClock.
     */
    private static final String[] ALIASES = {"Default", "Calculator", "AppLock", "Calendar", "Clock",
            "Documents", "Note"};

    /**
     * Returns a PackageManager COMPONENT_ENABLED_STATE_ value; an alias that was never changed
     * reads DEFAULT, not ENABLED.
     */
    private static int state(AppIdentityActivity activity, String alias) {
        return activity.getPackageManager().getComponentEnabledSetting(
                new ComponentName(activity, "com.dranemex.securevpn.MainActivity" + alias));
    }

    @Test
    public void screenChecksTheDefaultIconAndGoesBack() {
        AppIdentityActivity activity = Robolectric.setupActivity(AppIdentityActivity.class);
        ActivityAppIdentityBinding binding = activity.binding;
        assertEquals("App Icon", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The toolbar's menu button is hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_menu).getVisibility());
        View[] checks = {binding.checkDefault, binding.checkCalculator, binding.checkAppLock,
                binding.checkCalendar, binding.checkClock, binding.checkDocuments, binding.checkNote};
        for (int i = 0; i < checks.length; i++) {
            // The alias name is the assertion message, so a failure says which check mark is
            // wrong; at start only Default is checked.
            assertEquals(ALIASES[i], i == 0 ? View.VISIBLE : View.GONE, checks[i].getVisibility());
        }
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAnIconEnablesOnlyItsAliasAndMovesTheCheck() {
        AppIdentityActivity activity = Robolectric.setupActivity(AppIdentityActivity.class);
        // After tapping Clock, exactly one alias must be ENABLED and the other six DISABLED.
        activity.binding.iconClock.performClick();
        for (String alias : ALIASES) {
            assertEquals(alias, alias.equals("Clock") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(activity, alias));
        }
        assertEquals(View.VISIBLE, activity.binding.checkClock.getVisibility());
        assertEquals(View.GONE, activity.binding.checkDefault.getVisibility());
        // A single toast announces the change.
        assertEquals(1, ShadowToast.shownToastCount());

        // A second tap on the icon already chosen does nothing: no new toast, and Clock stays
        // enabled.
        activity.binding.iconClock.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(activity, "Clock"));
    }

    @Test
    public void settingsEntryOpensTheIconScreen() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        settings.findViewById(R.id.app_icon).performClick();
        assertEquals(AppIdentityActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
