/*
 * Runs the main screen: five tab fragments share one container, with a side drawer and a four-item
 * bottom bar, plus a feedback dialog. Every tab switch goes through showTab. It hides every other
 * visible fragment, then shows or adds the target under its "tab_" tag, and it tracks currentTab
 * and previousTab. selectTab also moves the bottom bar highlight for tabs 0 to 3, while the
 * subscription tab (4) hides the bar. Drawer items route through handleMenuItem, and feedback goes
 * through the shared GlobalViewModel, whose callbacks either close the dialog or restore the
 * submit button.
 */
package com.dranemex.securevpn.screens;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.navigation.NavigationView;
import com.dranemex.securevpn.MainApplication;
import com.dranemex.securevpn.R;
import com.dranemex.securevpn.fragments.Home;
import com.dranemex.securevpn.fragments.Location;
import com.dranemex.securevpn.fragments.Profile;
import com.dranemex.securevpn.fragments.Servers;
import com.dranemex.securevpn.fragments.Subscription;
import com.dranemex.securevpn.viewmodels.GlobalViewModel;
import com.levelpixel.v2ray.V2rayController;

import me.ibrahimsn.lib.OnItemSelectedListener;
import me.ibrahimsn.lib.SmoothBottomBar;

public class Dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Values 0 to 3 equal the bottom bar indices that onItemSelect maps. 4 has no bar item, and -1
     * means no tab has been shown yet.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_SERVERS = 1;
    private static final int TAB_LOCATION = 2;
    private static final int TAB_PROFILE = 3;
    private static final int TAB_SUBSCRIPTION = 4;
    private static final int TAB_NONE = -1;
    public GlobalViewModel viewModel;
    public SmoothBottomBar bottomBar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Starts at TAB_NONE, so the first showTab call never returns early and always slides in from
     * the right, since any tab from 0 to 4 is greater than -1.
     */
    public int currentTab = TAB_NONE;
    /**
     * The tab shown before the last switch; onBackPressed reads it to leave the subscription tab.
     */
    public int previousTab = TAB_NONE;

    /**
     * Builds a new dialog on each call. Its listeners capture the local views, so nothing outlives
     * the dialog.
     */
    private void showFeedbackDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_layout_feedback);
        dialog.setCancelable(true);

        // getWindow can return null. Wrap-content size with a transparent background leaves only
        // the layout's own drawing visible, centred on screen.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }

        // Initialize views
        ImageView btnCross = dialog.findViewById(R.id.btn_cross);
        RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        LinearLayout fiveStar = dialog.findViewById(R.id.five_star);
        LinearLayout belowFourStar = dialog.findViewById(R.id.below_four_star);
        TextView openPlayStore = dialog.findViewById(R.id.open_play_store);
        EditText etName = dialog.findViewById(R.id.etName);
        EditText etEmail = dialog.findViewById(R.id.etEmail);
        EditText autoResizeEditText = dialog.findViewById(R.id.autoResizeEditText);
        TextView submit = dialog.findViewById(R.id.submit);

        // Pre-fill user data if available
        if (viewModel.getUserName().getValue() != null && !viewModel.getUserName().getValue().isEmpty()) {
            etName.setText(viewModel.getUserName().getValue());
        }
        if (viewModel.getUserEmail().getValue() != null && !viewModel.getUserEmail().getValue().isEmpty()) {
            etEmail.setText(viewModel.getUserEmail().getValue());
        }

        // Close dialog
        btnCross.setOnClickListener(v -> dialog.dismiss());

        // Handle rating changes
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            // Programmatic changes are ignored. For a touch, 5.0 shows the five-star panel, 3.5
            // shows the lower panel, and 0 hides both.
            if (!fromUser) return;
            if (rating == 5.0f) {
                fiveStar.setVisibility(View.VISIBLE);
                belowFourStar.setVisibility(View.GONE);
            } else if (rating > 0) {
                fiveStar.setVisibility(View.GONE);
                belowFourStar.setVisibility(View.VISIBLE);
            } else {
                fiveStar.setVisibility(View.GONE);
                belowFourStar.setVisibility(View.GONE);
            }
        });

        // Handle Open Play Store button
        openPlayStore.setOnClickListener(v -> {
            submitPlayStoreRating(ratingBar, etName, etEmail, dialog, v);
        });

        // Handle Submit button
        submit.setOnClickListener(v -> {
            submitFeedback(ratingBar, etName, etEmail, autoResizeEditText, submit, dialog, v);
        });

        dialog.show();
    }

    /**
     * The bar highlight is moved only for 0 to 3, because the bar has no subscription item; any
     * tab still goes to showTab.
     */
    public void selectTab(int tab) {
        if (bottomBar != null && tab >= TAB_HOME && tab <= TAB_PROFILE) {
            bottomBar.setItemActiveIndex(tab);
        }
        showTab(tab);
    }

    /**
     * A null check, because findViewById returns null when the layout has no drawer.
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * The package name is formatted into the message, and the chooser lets the user pick the
     * receiving app.
     */
    public final void shareApp() {
        String shareText = getString(R.string.share_message_with_package, getPackageName());

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_via));
        startActivity(chooser);
    }

    /**
     * Switching to the tab already shown does nothing, so no animation or lifecycle change
     * happens.
     */
    public void showTab(int targetTab) {
        if (targetTab == currentTab) {
            return;
        }
        // When the first tab ever shown is subscription (currentTab is -1), previousTab becomes
        // home. Back from subscription then lands on home rather than on -1.
        previousTab = (currentTab < TAB_HOME && targetTab == TAB_SUBSCRIPTION) ? TAB_HOME : currentTab;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Lets the fragment manager reorder and merge the hide, show and add operations within
        // this one transaction.
        transaction.setReorderingAllowed(true);

        // Direction follows the index: from 1 to 3 the tab slides in from the right, and from 3 to
        // 0 from the left. Equal indices cannot reach here.
        if (targetTab > currentTab) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (targetTab < currentTab) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // Looks the tab up by tag, for example "tab_2". A tab visited before keeps its fragment
        // and state, and only a first visit creates one.
        Fragment existing = fm.findFragmentByTag(tabTag(targetTab));
        Fragment target = existing != null ? existing : createFragment(targetTab);

        // The outgoing tab is capped at STARTED and the incoming one raised to RESUMED, so only
        // the visible tab is ever resumed. Every shown tab is hidden, not only the one currentTab
        // names: after the activity is recreated, currentTab is TAB_NONE again while the restored
        // tab is still shown.
        for (Fragment current : fm.getFragments()) {
            if (current != target && !current.isHidden()) {
                transaction.hide(current);
                transaction.setMaxLifecycle(current, Lifecycle.State.STARTED);
            }
        }

        // An added fragment is just shown; a new one is added with its tag so later lookups find
        // it.
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.container, target, tabTag(targetTab));
        }

        transaction.setMaxLifecycle(target, Lifecycle.State.RESUMED);
        // commit() schedules the transaction rather than running it at once, and it throws if
        // called after the activity state has been saved.
        transaction.commit();
        // Set only after the transaction is built, so the slide direction above compared against
        // the outgoing tab.
        currentTab = targetTab;

        // The bar is hidden only while subscription is shown and reappears on any other tab.
        if (bottomBar != null) {
            bottomBar.setVisibility(targetTab == TAB_SUBSCRIPTION ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Marks the item checked, runs it, then closes the drawer whether or not the id was handled.
     * The returned value tells NavigationView whether to show the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (navigationView != null) {
            navigationView.setCheckedItem(item.getItemId());
        }
        boolean result = handleMenuItem(item.getItemId());
        closeDrawerIfOpen();
        return result;
    }

    /**
     * Ids are compared in turn. Subscription stays inside this activity as a tab, share and rate
     * act in place, and the rest start a separate activity on top. An unknown id returns false.
     */
    public final boolean handleMenuItem(int id) {
        if (id == R.id.subscription) {
            selectTab(TAB_SUBSCRIPTION);
            return true;
        }
        if (id == R.id.share_us) {
            shareApp();
            return true;
        }
        if (id == R.id.rate_us) {
            showFeedbackDialog();
            return true;
        }
        if (id == R.id.contact_us) {
            startActivity(new Intent(this, ContactUs.class));
            return true;
        }
        if (id == R.id.privacy) {
            startActivity(new Intent(this, PrivacyPolicy.class));
            return true;
        }
        if (id == R.id.about) {
            startActivity(new Intent(this, About.class));
            return true;
        }
        if (id == R.id.settings) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }
        if (id == R.id.refund) {
            startActivity(new Intent(this, RefundPolicy.class));
            return true;
        }
        if (id == R.id.tos) {
            startActivity(new Intent(this, TermsAndConditions.class));
            return true;
        }
        return false;
    }

    /**
     * The order matters. A view-model block wins first, then an open drawer, then tab unwinding,
     * and only then the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (viewModel.shouldBlockBackPress()) {
            return;
        }
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // Returns to the tab that opened subscription. For example, profile (3), then
        // subscription, then back shows profile; any value outside 0 to 3 falls back to home.
        if (currentTab == TAB_SUBSCRIPTION) {
            if (previousTab >= TAB_HOME && previousTab <= TAB_PROFILE) {
                selectTab(previousTab);
            } else {
                selectTab(TAB_HOME);
            }
            return;
        }
        // Any tab other than home goes to home first. Back on home, or with no tab, falls through
        // to the default handling.
        if (currentTab != TAB_HOME && currentTab >= TAB_HOME && currentTab <= TAB_PROFILE) {
            selectTab(TAB_HOME);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The view model comes from the application before anything else, because the drawer listener,
     * the dialog and back handling all read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ((MainApplication) getApplication()).getViewModel(GlobalViewModel.class);
        setContentView(R.layout.activity_dashboard);
        // Sets up the V2ray controller with the app logo and name before any tab is shown.
        V2rayController.init(this, R.drawable.logo, getString(R.string.app_name));

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        if (drawerLayout != null) {
            // Mirrors drawer open and close events into the shared view model.
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    getViewModel(Dashboard.this).setDrawerOpen(true);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    getViewModel(Dashboard.this).setDrawerOpen(false);
                }
            });
            // Syncs the starting state, since the listener fires only on later changes, for
            // example when the drawer is restored already open.
            viewModel.setDrawerOpen(drawerLayout.isDrawerOpen(GravityCompat.START));
        }
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            // The instanceof check also covers a missing version_name view, because null fails
            // instanceof.
            View headerView = navigationView.getHeaderView(0);
            if (headerView != null) {
                View versionName = headerView.findViewById(R.id.version_name);
                if (versionName instanceof TextView) {
                    ((TextView) versionName).setText(getString(R.string.app_version, "27.5"));
                }
            }
        }

        // Pads the root view by the system bar sizes so content does not sit under them, and
        // returns the insets unchanged so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public boolean onItemSelect(int index) {
                int target;
                // Maps bar indices to tabs. Any other index returns false and leaves the current
                // tab as it is.
                switch (index) {
                    case 0:
                        target = TAB_HOME;
                        break;
                    case 1:
                        target = TAB_SERVERS;
                        break;
                    case 2:
                        target = TAB_LOCATION;
                        break;
                    case 3:
                        target = TAB_PROFILE;
                        break;
                    default:
                        return false;
                }

                showTab(target);
                return true;
            }
        });

        // Intent extras pick the first tab in this order: "extra_tab_index", then "tab", then the
        // "open_subscription" flag. For example, an intent carrying tab=2 opens Location.
        int defaultTab = TAB_HOME;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_tab_index")) {
                defaultTab = intent.getIntExtra("extra_tab_index", TAB_HOME);
            } else if (intent.hasExtra("tab")) {
                defaultTab = intent.getIntExtra("tab", TAB_HOME);
            } else if (intent.getBooleanExtra("open_subscription", false)) {
                defaultTab = TAB_SUBSCRIPTION;
            }
        }

        // After recreation, currentTab is -1 again. This call therefore hides whatever restored
        // fragment is visible and shows the chosen tab.
        showTab(defaultTab);

        // Runs after showTab, and only for 0 to 3; a subscription start leaves the bar hidden.
        if (bottomBar != null && defaultTab >= TAB_HOME && defaultTab <= TAB_PROFILE) {
            bottomBar.setItemActiveIndex(defaultTab);
        }
    }

    /**
     * setIntent makes later getIntent calls return this intent. Only the open_subscription flag is
     * acted on here, and tab-index extras are not.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null && intent.getBooleanExtra("open_subscription", false)) {
            selectTab(TAB_SUBSCRIPTION);
        }
    }

    /**
     * Returns a new instance on each call. Any number that is not a known tab, including 0, gives
     * Home.
     */
    public final Fragment createFragment(int tab) {
        switch (tab) {
            case TAB_SERVERS:
                return new Servers();
            case TAB_LOCATION:
                return new Location();
            case TAB_PROFILE:
                return new Profile();
            case TAB_SUBSCRIPTION:
                return new Subscription();
            case TAB_HOME:
            default:
                return new Home();
        }
    }

    /**
     * Static accessor that the anonymous drawer listener uses to reach this activity's view model.
     */
    public static GlobalViewModel getViewModel(Dashboard dashboard) {
        return dashboard.viewModel;
    }

    /**
     * For example, tabTag(3) returns "tab_3". The tag must stay the same across calls so
     * findFragmentByTag can locate each tab.
     */
    public static String tabTag(int tab) {
        return "tab_" + tab;
    }

    /**
     * Sends the cast rating with a fixed feedback text. On success it opens the store page and
     * falls back to a web link when no app handles the market URI, then closes the dialog. On
     * error it only shows a toast and leaves the dialog open.
     */
    public final void submitPlayStoreRating(RatingBar ratingBar, EditText etName, EditText etEmail,
                                       Dialog dialog, View clickedView) {
        // The cast truncates: a rating of 4.5 is sent as 4.
        int rating = (int) ratingBar.getRating();
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String feedback = "Rated 5 stars via Play Store";
        // Set before the request runs, so it stays true even if the submission fails.
        viewModel.setAppRated(true);
        viewModel.submitFeedback(rating, feedback, name, email,
                new GlobalViewModel.FeedbackCallback() {
                    @Override
                    public void onSuccess(String successMessage) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://telegram.me/demo_channel/store/apps/details?id=" + getPackageName())));
                        }

                        dialog.dismiss();
                        Toast.makeText(Dashboard.this, "Thank you for your feedback!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Toast.makeText(Dashboard.this, "Failed to submit feedback: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops. Only after all pass is
     * the request sent, so an empty form never reaches the view model.
     */
    public final void submitFeedback(RatingBar ratingBar, EditText etName, EditText etEmail,
                                EditText feedbackEdit, TextView submitButton, Dialog dialog,
                                View clickedView) {
        int rating = (int) ratingBar.getRating();
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String feedback = feedbackEdit.getText().toString().trim();

        // A rating of 0.5 also truncates to 0 and is rejected here.
        if (rating == 0) {
            Toast.makeText(this, "Please provide a rating", Toast.LENGTH_SHORT).show();
            return;
        }

        if (name.isEmpty()) {
            Toast.makeText(this, "Please provide your name", Toast.LENGTH_SHORT).show();
            return;
        }

        if (email.isEmpty()) {
            Toast.makeText(this, "Please provide your email", Toast.LENGTH_SHORT).show();
            return;
        }

        if (feedback.isEmpty()) {
            Toast.makeText(this, "Please provide your feedback", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling the button blocks repeat submissions while the request is pending. Only the
        // error path re-enables it, because success closes the dialog.
        submitButton.setEnabled(false);
        submitButton.setText("Submitting...");

        viewModel.submitFeedback(rating, feedback, name, email,
                new GlobalViewModel.FeedbackCallback() {
                    @Override
                    public void onSuccess(String successMessage) {
                        // Both callbacks hop to the UI thread before touching the dialog, the
                        // button or a toast.
                        runOnUiThread(() -> showThankYou(dialog));
                    }

                    @Override
                    public void onError(String errorMessage) {
                        runOnUiThread(() -> showSubmitError(submitButton, errorMessage));
                    }

                    private void showThankYou(Dialog dialog) {
                        dialog.dismiss();
                        Toast.makeText(Dashboard.this, "Thank you for your feedback!", Toast.LENGTH_SHORT).show();
                    }

                    private void showSubmitError(TextView submitButton, String errorMessage) {
                        submitButton.setEnabled(true);
                        submitButton.setText("Submit");
                        Toast.makeText(Dashboard.this, "Failed: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Unlike closeDrawer, this checks first, so calling it with the drawer already closed does
     * nothing.
     */
    public void closeDrawerIfOpen() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
