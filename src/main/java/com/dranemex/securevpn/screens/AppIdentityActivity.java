/*
 * Lets the user choose which one of seven components of this package is enabled as the app icon,
 * and marks the current choice with a check. Each icon tap calls switchAppIcon, which disables all
 * seven through PackageManager, enables the chosen one, then calls updateIconVisibility to re-read
 * every state via isComponentEnabled. The package manager and package name are cached in onCreate
 * and must be set before any of these methods runs. The seven component names are repeated in
 * updateIconVisibility, switchAppIcon and the click handlers, so adding or renaming one means
 * changing each place.
 */
package com.dranemex.securevpn.screens;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;

import com.dranemex.securevpn.R;
import com.dranemex.securevpn.databinding.ActivityAppIdentityBinding;
import com.dranemex.securevpn.utils.StatusBarUtils;

public class AppIdentityActivity extends AppCompatActivity {

    /**
     * Data-binding object for the layout; its icon views get the click handlers and its check
     * views show the current choice.
     */
    public ActivityAppIdentityBinding binding;


    /**
     * Cached in onCreate; every state read and write in this class goes through this field and
     * packageName.
     */
    public PackageManager packageManager;
    public String packageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        StatusBarUtils.setupStatusBar(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_app_identity);
        binding.setLifecycleOwner(this);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        packageManager = getPackageManager();
        packageName = getPackageName();

        setupToolbar();
        bindClickListeners();
        updateIconVisibility();

    }
    /**
     * getComponentEnabledSetting reports DEFAULT when no runtime setting has ever been written.
     * The default entry counts as selected in that state as well as in ENABLED, while the others
     * need an explicit ENABLED. On a fresh install all seven read DEFAULT, so only the default
     * check is shown.
     */
    public final boolean isComponentEnabled(String componentName) {
        ComponentName component = new ComponentName(packageName, componentName);
        int state = packageManager.getComponentEnabledSetting(component);
        // For the default activity, treat "default" as enabled.
        if ("com.dranemex.securevpn.MainActivityDefault".equals(componentName)) {
            return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
    }




    /**
     * Uses the shared toolbar views: hides the menu button, shows the back button that closes the
     * screen, and sets the title.
     */
    public final void setupToolbar() {
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        ImageView btnBack = findViewById(R.id.btn_back);
        findViewById(R.id.btn_menu).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        toolbarTitle.setText("App Icon");

        btnBack.setOnClickListener(this::onBackClick);
    }

    /**
     * Each icon view maps to one handler, which passes its own fixed component name to
     * switchAppIcon.
     */
    public final void bindClickListeners() {
        binding.iconDefault.setOnClickListener(this::onDefaultIconClick);
        binding.iconCalculator.setOnClickListener(this::onCalculatorIconClick);
        binding.iconAppLock.setOnClickListener(this::onAppLockIconClick);
        binding.iconCalendar.setOnClickListener(this::onCalendarIconClick);
        binding.iconClock.setOnClickListener( this::onClockIconClick);
        binding.iconDocuments.setOnClickListener(this::onDocumentsIconClick);
        binding.iconNote.setOnClickListener(this::onNoteIconClick);
    }

    /**
     * Updates the visibility of the selection indicators based on which component is enabled.
     * For the default activity, the indicator is VISIBLE if the state is DEFAULT or ENABLED.
     */
    public final void updateIconVisibility() {
        // Every check is set from the live component state rather than from the last tap, so the
        // marks stay correct when the screen is recreated.
        binding.checkDefault.setVisibility(isComponentEnabled("com.dranemex.securevpn.MainActivityDefault") ? View.VISIBLE : View.GONE);

        binding.checkCalculator.setVisibility(isComponentEnabled("com.dranemex.securevpn.MainActivityCalculator") ? View.VISIBLE : View.GONE);
        binding.checkAppLock.setVisibility(isComponentEnabled("com.dranemex.securevpn.MainActivityAppLock") ? View.VISIBLE : View.GONE);
        binding.checkCalendar.setVisibility(isComponentEnabled("com.dranemex.securevpn.MainActivityCalendar") ? View.VISIBLE : View.GONE);
        binding.checkClock.setVisibility(isComponentEnabled("com.dranemex.securevpn.MainActivityClock") ? View.VISIBLE : View.GONE);
        binding.checkDocuments.setVisibility(isComponentEnabled("com.dranemex.securevpn.MainActivityDocuments") ? View.VISIBLE : View.GONE);
        binding.checkNote.setVisibility(isComponentEnabled("com.dranemex.securevpn.MainActivityNote") ? View.VISIBLE : View.GONE);
    }

    /**
     * Disables all app icon aliases, then enables the selected component.
     * Note: After updating the component state, we call updateIconVisibility()
     * so the selection indicators are instantly updated.
     */
    public final void switchAppIcon(String enabledComponent) {
        // Tapping the current choice returns here with no writes and no toast. Otherwise all seven
        // are disabled first, the target included, and the target is enabled last; the reverse
        // order would leave it disabled.
        if (isComponentEnabled(enabledComponent)) return;

        // Disabling the default entry writes an explicit DISABLED, so isComponentEnabled stops
        // counting it. Example: switching from Default to Calculator leaves Default DISABLED and
        // Calculator ENABLED, and switching back writes ENABLED for Default.
        disableComponent("com.dranemex.securevpn.MainActivityDefault");
        disableComponent("com.dranemex.securevpn.MainActivityCalculator");
        disableComponent("com.dranemex.securevpn.MainActivityAppLock");
        disableComponent("com.dranemex.securevpn.MainActivityCalendar");
        disableComponent("com.dranemex.securevpn.MainActivityClock");
        disableComponent("com.dranemex.securevpn.MainActivityDocuments");
        disableComponent("com.dranemex.securevpn.MainActivityNote");

        ComponentName component = new ComponentName(packageName, enabledComponent);
        // DONT_KILL_APP asks the system not to kill this app's process when the setting changes,
        // so the screen stays open to show the result.
        packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );

        // States are read back from the package manager rather than assumed, so the checks reflect
        // what was actually written.
        updateIconVisibility();

        Toast.makeText(
                this,
                "App Icon updated. It may take a moment to reflect on your home screen.",
                Toast.LENGTH_LONG
        ).show();
    }

    /**
     * Writes an explicit DISABLED state for one named component of this package, without killing
     * the app.
     */
    public final void disableComponent(String componentName) {
        ComponentName component = new ComponentName(packageName, componentName);
        packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    // ------------------ Click Events ------------------

    public final void onBackClick(View view) {
        finish();
    }

    /**
     * Each handler below passes one fixed component name; the strings must match those checked in
     * updateIconVisibility and disabled in switchAppIcon.
     */
    public final void onDefaultIconClick(View view) {
        switchAppIcon("com.dranemex.securevpn.MainActivityDefault");
    }

    public final void onCalculatorIconClick(View view) {
        switchAppIcon("com.dranemex.securevpn.MainActivityCalculator");
    }

    public final void onAppLockIconClick(View view) {
        switchAppIcon("com.dranemex.securevpn.MainActivityAppLock");
        }

    public final void onCalendarIconClick(View view) {
        switchAppIcon("com.dranemex.securevpn.MainActivityCalendar");

    }

    public final void onClockIconClick(View view) {
        switchAppIcon("com.dranemex.securevpn.MainActivityClock");
    }

    public final void onDocumentsIconClick(View view) {
        switchAppIcon("com.dranemex.securevpn.MainActivityDocuments");
        }

    public final void onNoteIconClick(View view) {
        switchAppIcon("com.dranemex.securevpn.MainActivityNote");

    }
}
