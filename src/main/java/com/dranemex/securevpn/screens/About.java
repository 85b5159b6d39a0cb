/*
 * Runs an about screen whose buttons close it, open a mail chooser addressed to the support
 * address, or show a rating dialog. In the dialog the rating bar switches between a five-star
 * panel and a lower-rating panel. The five-star action submits a fixed text through
 * GlobalViewModel.submitFeedback and opens the store listing on success. The lower-rating action
 * first checks the typed fields, then submits them the same way. The view model is created in
 * onCreate and must exist before the dialog opens, because the dialog pre-fills name and email
 * from it.
 */
package com.dranemex.securevpn.screens;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.dranemex.securevpn.R;
import com.dranemex.securevpn.utils.StatusBarUtils;
import com.dranemex.securevpn.viewmodels.GlobalViewModel;

public class About extends AppCompatActivity {

    /**
     * Activity-scoped view model assigned in onCreate; the dialog reads it for pre-fill, and both
     * submit paths send through it.
     */
    public GlobalViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        StatusBarUtils.setupStatusBar(this);
        setContentView(R.layout.activity_about);
        // EdgeToEdge lets content draw under the system bars, so the root view is padded by the
        // current bar insets; the insets are returned unconsumed so child views still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Initialize GlobalViewModel
        viewModel = new ViewModelProvider(this).get(GlobalViewModel.class);

        // Set up click listeners
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.btn_rate_us).setOnClickListener(this::onRateUsClick);
        findViewById(R.id.btn_email).setOnClickListener(this::onEmailClick);
    }

    public final void onBackClick(View view) {
        finish();
    }

    public final void onEmailClick(View view) {
        sendFeedbackEmail();
    }

    /**
     * Sends feedback via email to support.
     */
    public final void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits matching handlers to apps that accept email messages, and
        // the chooser lets the user pick one on each send.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_email_with)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    public final void onRateUsClick(View view) {
        showFeedbackDialog();
    }

    /**
     * Shows a feedback dialog with rating, name, email, and feedback fields.
     */
    public final void showFeedbackDialog() {
        // A new Dialog is built on every call, so each opening starts from the layout's initial
        // state apart from the pre-filled name and email.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_layout_feedback);

        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // Wrap-content size plus a transparent window background lets the layout's own shape
            // show without the default dialog frame, centred on screen.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }

        ImageView crossButton = dialog.findViewById(R.id.btn_cross);
        RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        LinearLayout fiveStarButtons = dialog.findViewById(R.id.five_star);
        LinearLayout belowFourStarButtons = dialog.findViewById(R.id.below_four_star);
        TextView openPlayStore = dialog.findViewById(R.id.open_play_store);
        EditText etName = dialog.findViewById(R.id.etName);
        EditText etEmail = dialog.findViewById(R.id.etEmail);
        EditText autoResizeEditText = dialog.findViewById(R.id.autoResizeEditText);
        TextView submitButton = dialog.findViewById(R.id.submit);

        // Pre-fill name and email from GlobalViewModel
        if (viewModel.getUserName().getValue() != null && !viewModel.getUserName().getValue().isEmpty()) {
            // Only a non-null, non-empty stored value is copied in; otherwise the field keeps what
            // the layout gives it. The email field below follows the same rule.
            etName.setText(viewModel.getUserName().getValue());
        }
        if (viewModel.getUserEmail().getValue() != null && !viewModel.getUserEmail().getValue().isEmpty()) {
            etEmail.setText(viewModel.getUserEmail().getValue());
        }

        crossButton.setOnClickListener(v -> dialog.dismiss());

        // Only changes made by the user switch panels, so a programmatic setRating leaves them as
        // they are. Exactly 5 shows the store panel, any value above 0 and below 5 (for example
        // 3.5) shows the written-feedback panel, and 0 hides both.
        ratingBar.setOnRatingBarChangeListener((RatingBar ratingBar1, float rating, boolean fromUser) -> {
            if (fromUser) {
                if (rating == 5) {
                    fiveStarButtons.setVisibility(View.VISIBLE);
                    belowFourStarButtons.setVisibility(View.GONE);
                } else if (rating > 0) {
                    fiveStarButtons.setVisibility(View.GONE);
                    belowFourStarButtons.setVisibility(View.VISIBLE);
                } else {
                    fiveStarButtons.setVisibility(View.GONE);
                    belowFourStarButtons.setVisibility(View.GONE);
                }
            }
        });

        // 5-star: submit the rating, then open the store page
        openPlayStore.setOnClickListener(v -> {
            // Reachable only from the five-star panel, which the rating listener shows just at a
            // rating of 5.
            submitPlayStoreRating(ratingBar, etName, etEmail, dialog, v);
        });

        // Below 5 stars: submit the written feedback
        submitButton.setOnClickListener(v -> {
            // The submit button is passed in so the submit path can disable it while the request
            // is pending and restore it on error.
            submitFeedback(ratingBar, etName, etEmail, autoResizeEditText, submitButton, dialog, v);
        });

        dialog.show();
    }

    public final void submitPlayStoreRating(RatingBar ratingBar, EditText etName, EditText etEmail,
                                       Dialog dialog, View view) {
        // Casting the float rating to int drops any fraction; from this panel the value is 5. Name
        // and email are sent even when empty, since this path checks nothing.
        int rating = (int) ratingBar.getRating();
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();

        // 5-star ratings are submitted with a fixed feedback text
        String defaultFeedback = "Rated 5 stars via Play Store";

        // The store page opens only in onSuccess, so a failed submission leaves the dialog open
        // and shows the error text instead.
        viewModel.submitFeedback(rating, defaultFeedback, name, email, new GlobalViewModel.FeedbackCallback() {
            @Override
            public void onSuccess(String message) {
                // After a successful submit, open the store page
                try {
                    // The market: URI targets an installed store app; when nothing handles it,
                    // ActivityNotFoundException leads to a web URL with the same package id.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://store.example/store/apps/details?id=" + getPackageName())));
                }

                dialog.dismiss();
                Toast.makeText(About.this, "Thank you for your feedback!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(About.this, "Failed to submit feedback: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Submits the feedback and then dismisses the dialog with appropriate toasts.
     */
    public final void submitFeedback(RatingBar ratingBar, EditText etName, EditText etEmail,
                                EditText etFeedback, TextView submitButton, Dialog dialog, View view) {
        // The cast truncates, so 4.5 becomes 4; if the bar allows half steps, 0.5 becomes 0 and
        // fails the rating check below.
        int rating = (int) ratingBar.getRating();
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String feedback = etFeedback.getText().toString().trim();

        // Validate required fields
        if (rating == 0) {
            // Checks run in the order rating, name, email, feedback; the first failure shows its
            // toast and returns, so the user sees one message at a time and nothing is sent.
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

        // Disable button during submission
        submitButton.setEnabled(false);
        // While the button is disabled, further taps cannot start a second submission. Only
        // onError re-enables it and restores the label, since onSuccess dismisses the dialog.
        submitButton.setText("Submitting...");

        // Submit through GlobalViewModel
        viewModel.submitFeedback(rating, feedback, name, email, new GlobalViewModel.FeedbackCallback() {
            @Override
            public void onSuccess(String message) {
                // Both callbacks post their view work through runOnUiThread, so it runs on the
                // main thread whichever thread delivers the result.
                runOnUiThread(() -> {
                    dialog.dismiss();
                    Toast.makeText(About.this, "Thank you for your feedback!", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    submitButton.setEnabled(true);
                    submitButton.setText("Submit");
                    Toast.makeText(About.this, "Failed: " + error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
