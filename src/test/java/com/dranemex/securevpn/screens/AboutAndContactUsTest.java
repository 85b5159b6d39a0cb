/*
 * Robolectric tests for the About and ContactUs screens: back buttons, the support e-mail and
 * Telegram intents, the live-chat link, URL validation, and the rating dialog's path for fewer
 * than four stars against a local feedback server. Started intents are read from the shadow
 * activity's queue, and toasts are read from ShadowToast. checkActivities(true) makes Robolectric
 * refuse any intent that no activity resolves, which is how each test reaches the no-app branch.
 * The helpers idle, rate, startFeedbackServer and waitFor come from DashboardTest.
 */
package com.dranemex.securevpn.screens;

import static com.dranemex.securevpn.screens.DashboardTest.idle;
import static com.dranemex.securevpn.screens.DashboardTest.rate;
import static com.dranemex.securevpn.screens.DashboardTest.startFeedbackServer;
import static com.dranemex.securevpn.screens.DashboardTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranemex.securevpn.R;
import com.dranemex.securevpn.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import feedback.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class AboutAndContactUsTest {

    /** Taps the e-mail button: a chooser for the support e-mail, or a toast when no app can send. */
    private static void checkSupportEmail(Activity activity, int button) {
        // The first tap runs with resolution checks off, so the chooser is recorded as a started
        // activity.
        activity.findViewById(button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.send_email_with), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real e-mail intent under EXTRA_INTENT; the type message/rfc822
        // limits the choices to mail apps.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{activity.getString(R.string.support_email)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.support_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));

        // From here on an unresolvable intent fails, so the second tap must show the no-e-mail
        // toast instead of starting anything.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(button).performClick();
        assertEquals(activity.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast());
        // Reset because both activities in bothScreensEmailSupport share one application object,
        // so the second call needs the check off again for its first tap.
        shadowOf(activity.getApplication()).checkActivities(false);
    }

    @Test
    public void backClosesBothScreens() {
        Activity about = Robolectric.setupActivity(About.class);
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
        Activity contactUs = Robolectric.setupActivity(ContactUs.class);
        contactUs.findViewById(R.id.btn_back).performClick();
        assertTrue(contactUs.isFinishing());
    }

    @Test
    public void bothScreensEmailSupport() {
        checkSupportEmail(Robolectric.setupActivity(About.class), R.id.btn_email);
        // The two screens use different button ids for the same action.
        checkSupportEmail(Robolectric.setupActivity(ContactUs.class), R.id.btn_email_support);
    }

    @Test
    public void telegramSupportOpensTheLinkOrSaysNoAppCan() {
        ContactUs contactUs = Robolectric.setupActivity(ContactUs.class);
        contactUs.findViewById(R.id.btn_telegram_support).performClick();
        Intent view = shadowOf(contactUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Compared as a Uri, so the link string in resources must parse to exactly the intent's
        // data.
        assertEquals(Uri.parse(contactUs.getString(R.string.telegram_support_url)), view.getData());

        shadowOf(contactUs.getApplication()).checkActivities(true);
        contactUs.findViewById(R.id.btn_telegram_support).performClick();
        assertEquals(contactUs.getString(R.string.no_app_for_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyWebAddressesAreValidUrls() {
        assertTrue(Utils.isValidUrl("https://telegram.me/demo_channel"));
        assertTrue(Utils.isValidUrl("http://example.com/a?b=c"));
        assertFalse(Utils.isValidUrl("telegram.me/demo_channel"));
        assertFalse(Utils.isValidUrl("ftp://example.com/file"));
        assertFalse(Utils.isValidUrl("https://not a url"));
        assertFalse(Utils.isValidUrl(""));
        assertFalse(Utils.isValidUrl(null));
    }

    @Test
    public void liveChatOpensTheChatScreen() {
        ContactUs contactUs = Robolectric.setupActivity(ContactUs.class);
        contactUs.findViewById(R.id.btn_live_chat).performClick();
        assertEquals(AIChatActivity.class.getName(),
                shadowOf(contactUs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fewerStarsSendWrittenFeedbackOrShowTheError() throws Exception {
        About about = Robolectric.setupActivity(About.class);
        FeedbackServer server = startFeedbackServer();
        try {
            // Three stars shows the written-feedback part of the dialog and hides the store part.
            about.findViewById(R.id.btn_rate_us).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            rate(dialog, 3);
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.below_four_star).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.five_star).getVisibility());
            ((EditText) dialog.findViewById(R.id.etEmail)).setText("ann@example.com");
            dialog.findViewById(R.id.submit).performClick();
            assertEquals("Please provide your name", ShadowToast.getTextOfLatestToast());

            ((EditText) dialog.findViewById(R.id.etName)).setText("Ann");
            ((EditText) dialog.findViewById(R.id.autoResizeEditText)).setText("Slow at night");
            dialog.findViewById(R.id.submit).performClick();
            // Checked right after the click: the main looper has not yet run the posted reply, so
            // the button must still be disabled while the request is in flight.
            assertFalse(dialog.findViewById(R.id.submit).isEnabled());
            // waitFor sleeps and idles the main looper until the posted success callback has
            // closed the dialog.
            waitFor(() -> !dialog.isShowing());
            assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
            // The server parses the form, so the int rating arrives as the string 3.
            assertEquals("3", server.received.get(0).get("rating"));
            assertEquals("Slow at night", server.received.get(0).get("feedback"));
        } finally {
            // Stopping the server here makes the second attempt below fail to connect.
            server.stop();
        }

        // Reopened, the dialog comes up filled with the name and e-mail from the successful send.
        about.findViewById(R.id.btn_rate_us).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ann", ((EditText) dialog.findViewById(R.id.etName)).getText().toString());
        assertEquals("ann@example.com", ((EditText) dialog.findViewById(R.id.etEmail)).getText().toString());
        rate(dialog, 2);
        ((EditText) dialog.findViewById(R.id.autoResizeEditText)).setText("Again");
        TextView submit = dialog.findViewById(R.id.submit);
        submit.performClick();
        // After the failure the button comes back enabled with the label Submit, and the dialog
        // stays open for another try.
        waitFor(submit::isEnabled);
        assertEquals("Submit", submit.getText().toString());
        assertTrue(dialog.isShowing());
        // The text after Failed: is onError's text, which here is the connection exception's
        // toString.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed: "));
    }
}
