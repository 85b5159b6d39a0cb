/*
 * Holds direct references to the fourteen views of the activity_app_identity layout that
 * AppIdentityActivity works with: seven tappable icon rows and seven check marks, one pair for
 * each launcher icon choice. The constructor looks each view up once by id under the root it is
 * given, and DataBindingUtil.setContentView supplies that root. Later code then reads these fields
 * instead of searching the view tree again.
 */
package com.dranemex.securevpn.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.dranemex.securevpn.R;

/**
 * Binding of layout activity_app_identity, as the data-binding generator would make it (no
 * generator is served here): one field for each view with an id that AppIdentityActivity uses.
 */
public class ActivityAppIdentityBinding extends ViewDataBinding {

    /**
     * Icon rows, tapped to choose an icon; their order matches the check marks below and the alias
     * list in AppIdentityActivityTest.
     */
    public final LinearLayout iconDefault;
    public final LinearLayout iconCalculator;
    public final LinearLayout iconAppLock;
    public final LinearLayout iconCalendar;
    public final LinearLayout iconClock;
    public final LinearLayout iconDocuments;
    public final LinearLayout iconNote;
    public final ImageView checkDefault;
    public final ImageView checkCalculator;
    public final ImageView checkAppLock;
    public final ImageView checkCalendar;
    public final ImageView checkClock;
    public final ImageView checkDocuments;
    public final ImageView checkNote;

    /**
     * findViewById returns null for an id the layout lacks, so a missing view only shows up later,
     * as a NullPointerException where the field is used.
     */
    public ActivityAppIdentityBinding(View root) {
        super(root);
        iconDefault = root.findViewById(R.id.icon_default);
        iconCalculator = root.findViewById(R.id.icon_calculator);
        iconAppLock = root.findViewById(R.id.icon_app_lock);
        iconCalendar = root.findViewById(R.id.icon_calendar);
        iconClock = root.findViewById(R.id.icon_clock);
        iconDocuments = root.findViewById(R.id.icon_documents);
        iconNote = root.findViewById(R.id.icon_note);
        checkDefault = root.findViewById(R.id.check_default);
        checkCalculator = root.findViewById(R.id.check_calculator);
        checkAppLock = root.findViewById(R.id.check_app_lock);
        checkCalendar = root.findViewById(R.id.check_calendar);
        checkClock = root.findViewById(R.id.check_clock);
        checkDocuments = root.findViewById(R.id.check_documents);
        checkNote = root.findViewById(R.id.check_note);
    }
}
