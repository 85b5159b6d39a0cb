/*
 * Robolectric tests for Dashboard, the activity behind the launcher alias. They cover the first
 * tab shown, tab choice from launch extras and new intents, tab reuse and recreation, the drawer,
 * back-press order, and the rating dialog's five-star path. The static helpers are shared with
 * AboutAndContactUsTest: start and launch go through the launch intent, idle and waitFor drain the
 * paused main looper, and startFeedbackServer listens on feedback_url's port. Tabs are found by
 * the fragment tag that Dashboard.tabTag gives for an index, and index 4 is the subscription
 * screen.
 */
package com.dranemex.securevpn.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.dranemex.securevpn.R;
import com.dranemex.securevpn.fragments.Home;
import com.dranemex.securevpn.fragments.Servers;
import com.dranemex.securevpn.viewmodels.GlobalViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import feedback.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** Starts the app as the launcher does: the enabled launcher alias names Dashboard. */
    static ActivityController<? extends Dashboard> start(Bundle extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the enabled alias rather than Dashboard, so the alias's
        // targetActivity is resolved to find the class to build.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // This fails if another alias is the enabled one; a fresh test starts on Default.
        assertEquals("com.dranemex.securevpn.MainActivityDefault", intent.getComponent().getClassName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup drives create, start, resume and visible; asSubclass throws at once if the alias
        // targets a class that is not a Dashboard.
        ActivityController<? extends Dashboard> controller = Robolectric.buildActivity(
                Class.forName(info.targetActivity).asSubclass(Dashboard.class), intent).setup();
        // Work that setup posted to the paused main looper, such as fragment transactions, runs
        // only once the looper is idled.
        idle();
        return controller;
    }

    static Dashboard launch(Bundle extras) throws Exception {
        return start(extras).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on another thread (the feedback request) and runs what it posts back. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds, before the final assertion fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // The worker thread posts its result to the main looper, which runs that result only
            // when idled here.
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the feedback server stand-in on the port that the app's setting names. */
    static FeedbackServer startFeedbackServer() throws Exception {
        // Only the port is taken from the URL; getPort returns -1 when the URL names no port, so
        // the setting must include one.
        return new FeedbackServer(Uri.parse(RuntimeEnvironment.getApplication()
                .getString(R.string.feedback_url)).getPort());
    }

    /** Rates with the keyboard, one star a key press: a user's change, which the dialog tells apart. */
    static void rate(Dialog dialog, int stars) {
        RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        for (int i = 0; i < stars; i++) {
            // Key input reaches the rating listener with fromUser set to true, unlike setRating,
            // so the dialog reacts as it would to a user.
            ratingBar.onKeyDown(KeyEvent.KEYCODE_PLUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS));
        }
    }

    /**
     * Steps the drawer's close animation in 16 ms frames, up to 200 frames (3.2 s), until the
     * drawer reports closed; a drawer that is already closed returns at once.
     */
    static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 200 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static Fragment tab(Dashboard dashboard, int tab) {
        // findFragmentByTag returns null when no fragment carries that tab's tag.
        return dashboard.getSupportFragmentManager().findFragmentByTag(Dashboard.tabTag(tab));
    }

    static void select(Dashboard dashboard, int menuId) {
        // Calls the listener directly instead of tapping the drawer's menu row.
        dashboard.onNavigationItemSelected(dashboard.navigationView.getMenu().findItem(menuId));
        idle();
    }

    @Test
    public void startShowsHomeAndVersion() throws Exception {
        Dashboard dashboard = launch(null);
        // At start, tab 0 holds a resumed Home fragment and bottom-bar child 0 is selected.
        assertEquals(Home.class, tab(dashboard, 0).getClass());
        assertTrue(tab(dashboard, 0).isResumed());
        assertTrue(dashboard.bottomBar.getChildAt(0).isSelected());
        TextView version = dashboard.navigationView.getHeaderView(0).findViewById(R.id.version_name);
        assertEquals("Version 27.5", version.getText().toString());
    }

    @Test
    public void extrasPickTheFirstTabAndANewIntentOpensSubscription() throws Exception {
        Bundle extras = new Bundle();
        // Both index keys are set to different values. The expected tab 2 shows that
        // extra_tab_index wins over tab, and that open_subscription does not switch tabs on first
        // launch.
        extras.putInt("extra_tab_index", 2);
        extras.putInt("tab", 3);
        extras.putBoolean("open_subscription", true);
        Dashboard dashboard = launch(extras);
        assertEquals(2, dashboard.currentTab);
        assertTrue(dashboard.bottomBar.getChildAt(2).isSelected());

        // Delivered through onNewIntent, the same flag does switch to tab 4 and hides the bottom
        // bar.
        dashboard.onNewIntent(new Intent().putExtra("open_subscription", true));
        idle();
        assertEquals(4, dashboard.currentTab);
        assertTrue(tab(dashboard, 4).isResumed());
        assertEquals(View.GONE, dashboard.bottomBar.getVisibility());
    }

    @Test
    public void bottomBarShowsTabsAndReusesTheirFragments() throws Exception {
        Dashboard dashboard = launch(null);
        Fragment home = tab(dashboard, 0);
        // Switching tabs hides the old fragment instead of removing it, and that fragment drops
        // back to STARTED.
        dashboard.bottomBar.getChildAt(1).performClick();
        idle();
        assertEquals(Servers.class, tab(dashboard, 1).getClass());
        assertTrue(tab(dashboard, 1).isResumed());
        assertTrue(home.isHidden());
        assertEquals(Lifecycle.State.STARTED, home.getLifecycle().getCurrentState());

        dashboard.bottomBar.getChildAt(0).performClick();
        idle();
        // assertSame proves that the same Home instance comes back, not a new one.
        assertSame(home, tab(dashboard, 0));
        assertFalse(home.isHidden());
        assertTrue(home.isResumed());
        assertTrue(tab(dashboard, 1).isHidden());
    }

    @Test
    public void recreatedOnAnotherTabShowsOnlyTheStartTab() throws Exception {
        ActivityController<? extends Dashboard> controller = start(null);
        controller.get().bottomBar.getChildAt(2).performClick();
        idle();
        // After recreation both fragments are restored, but only tab 0 is shown; the tab 2 chosen
        // before stays hidden and held at STARTED.
        Dashboard dashboard = controller.recreate().get();
        idle();
        assertFalse(tab(dashboard, 0).isHidden());
        assertTrue(tab(dashboard, 2).isHidden());
        assertEquals(Lifecycle.State.STARTED, tab(dashboard, 2).getLifecycle().getCurrentState());
    }

    @Test
    public void drawerMenuOpensScreensSharesAndShowsSubscription() throws Exception {
        Dashboard dashboard = launch(null);
        // Opened without animation, so the view model's flag is already set once the looper idles.
        dashboard.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(dashboard.viewModel.drawerOpen);

        select(dashboard, R.id.about);
        assertEquals(About.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Choosing an item closes the drawer with an animation, so its frames are stepped before
        // the closed state and the cleared flag are checked.
        settle(dashboard.drawerLayout);
        assertFalse(dashboard.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(dashboard.viewModel.drawerOpen);

        select(dashboard, R.id.share_us);
        // The started intent is a chooser, and the share text sits in its wrapped EXTRA_INTENT,
        // ending with the app's store id.
        Intent share = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.dranemex.securevpn"));

        select(dashboard, R.id.subscription);
        assertEquals(4, dashboard.currentTab);
        assertEquals(View.GONE, dashboard.bottomBar.getVisibility());
    }

    @Test
    public void backClosesDrawerThenReturnsFromSubscriptionThenGoesHomeThenLeaves() throws Exception {
        Dashboard dashboard = launch(null);
        dashboard.bottomBar.getChildAt(1).performClick();
        idle();
        select(dashboard, R.id.subscription);
        dashboard.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();

        // Back order under test: first close the drawer, then leave subscription for the tab open
        // before it, then go to Home, and only from Home finish.
        dashboard.onBackPressed();
        settle(dashboard.drawerLayout);
        assertFalse(dashboard.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(4, dashboard.currentTab);

        // Leaving subscription returns to tab 1, the tab open before it, and shows the bottom bar
        // again.
        dashboard.onBackPressed();
        idle();
        assertEquals(1, dashboard.currentTab);
        assertEquals(View.VISIBLE, dashboard.bottomBar.getVisibility());

        // From tab 1, back goes to tab 0 instead of leaving the app.
        dashboard.onBackPressed();
        idle();
        assertEquals(0, dashboard.currentTab);
        assertFalse(dashboard.isFinishing());

        dashboard.onBackPressed();
        idle();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void fiveStarsSendTheRatingThenOpenTheStore() throws Exception {
        Dashboard dashboard = launch(null);
        FeedbackServer server = startFeedbackServer();
        try {
            select(dashboard, R.id.rate_us);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Five stars shows the store part of the dialog and hides the written-feedback part.
            rate(dialog, 5);
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.five_star).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.below_four_star).getVisibility());

            // appRated is set by the tap itself, before any reply arrives; the sent rating, the
            // market link and the toast are checked after the dialog closes.
            dialog.findViewById(R.id.open_play_store).performClick();
            assertTrue(dashboard.viewModel.appRated);
            waitFor(() -> !dialog.isShowing());
            assertEquals("5", server.received.get(0).get("rating"));
            assertEquals(Uri.parse("market://details?id=com.dranemex.securevpn"),
                    shadowOf(dashboard).getNextStartedActivity().getData());
            assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusedFeedbackReportsTheServersReason() throws Exception {
        // Rating 6 and an empty e-mail go straight to submitFeedback, bypassing the dialog's
        // checks, so that the server's own refusal is exercised.
        GlobalViewModel viewModel = launch(null).viewModel;
        // A one-element array, because the anonymous callback cannot assign a local variable but
        // can write into an array.
        String[] error = new String[1];
        FeedbackServer server = startFeedbackServer();
        try {
            viewModel.submitFeedback(6, "Too good", "Ann", "", new GlobalViewModel.FeedbackCallback() {
                @Override
                public void onSuccess(String message) {
                }

                @Override
                public void onError(String reason) {
                    error[0] = reason;
                }
            });
            waitFor(() -> error[0] != null);
            // The server's error body becomes onError's text word for word. Nothing is recorded,
            // and the name LiveData stays unset because only a 200 answer sets it.
            assertEquals("rating must be a whole number from 1 to 5", error[0]);
            assertTrue(server.received.isEmpty());
            assertNull(viewModel.getUserName().getValue());
        } finally {
            server.stop();
        }
    }
}
