/*
 * Runs a contact screen whose buttons close it, open a mail chooser addressed to the support
 * string, open the support link from resources, or start AIChatActivity. Each button is wired in
 * onCreate to a handler that calls one helper. The two helpers that hand off to other apps turn
 * ActivityNotFoundException into a toast.
 */
package com.dranemex.securevpn.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dranemex.securevpn.MainApplication;
import com.dranemex.securevpn.R;
import com.dranemex.securevpn.utils.StatusBarUtils;
import com.dranemex.securevpn.utils.Utils;
import com.dranemex.securevpn.viewmodels.GlobalViewModel;

public class ContactUs extends AppCompatActivity {

    public GlobalViewModel viewModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        StatusBarUtils.setupStatusBar(this);
        setContentView(R.layout.activity_contact_us);
        // Pads the root by the system bar insets because EdgeToEdge lets the content draw under
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Obtained from the application object through MainApplication.getViewModel instead of an
        // activity-scoped ViewModelProvider.
        viewModel = ((MainApplication) getApplication()).getViewModel(GlobalViewModel.class);

        // Set up UI components with click listeners
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.btn_email_support).setOnClickListener(this::onEmailSupportClick);
        findViewById(R.id.btn_telegram_support).setOnClickListener(this::onTelegramSupportClick);
        findViewById(R.id.btn_live_chat).setOnClickListener(this::onLiveChatClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onEmailSupportClick(View view) {
        sendSupportEmail();
    }

    private void sendSupportEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Same mail intent as the About screen: the rfc822 type and the chooser target mail apps,
        // and a missing mail app gives the no_email_app toast.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_email_with)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void onTelegramSupportClick(View view) {
        openSupportUrl();
    }

    public final void openSupportUrl() {
        try {
            String telegramUrl = getString(R.string.telegram_support_url);
            // The link string is checked with Utils.isValidUrl before an intent is built. A
            // rejected string shows invalid_link. An accepted one that no app can open throws
            // ActivityNotFoundException, shown as no_app_for_link.
            if (Utils.isValidUrl(telegramUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl));
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.invalid_link, Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
        }
    }

    public final void onLiveChatClick(View view) {
        openLiveChat();
    }

    /**
     * Opens the live chat screen.
     */
    public final void openLiveChat() {
        // Opens the in-app chat screen with an explicit intent, so no chooser or handler lookup is
        // involved.
        startActivity(new Intent(this, AIChatActivity.class));
    }
}
