/*
 * Sends rating feedback to the server named by R.string.feedback_url and keeps the name and e-mail
 * of the last successful sender. submitFeedback does the HTTP POST on a new thread. It hands each
 * outcome back to the main thread through mainHandler, and only a 200 answer sets the name and
 * e-mail LiveData. Callers observe these through getUserName and getUserEmail, while drawerOpen
 * and appRated are plain fields that the screens write and read.
 */
package com.dranemex.securevpn.viewmodels;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dranemex.securevpn.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * App-wide state shared by the screens, and the sending of feedback to the feedback server.
 */
public class GlobalViewModel extends AndroidViewModel {

    /**
     * Both methods run on the main thread, because submitFeedback posts them through mainHandler;
     * onError receives either the server's response body or the IOException's text.
     */
    public interface FeedbackCallback {
        void onSuccess(String message);

        void onError(String error);
    }

    private final MutableLiveData<String> userName = new MutableLiveData<>();
    private final MutableLiveData<String> userEmail = new MutableLiveData<>();
    /**
     * Bound to the main looper so that LiveData.setValue and the callbacks run on the UI thread;
     * setValue called from the worker thread would throw.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean blockBackPress;
    public boolean drawerOpen;
    public boolean appRated;

    public GlobalViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<String> getUserName() {
        return userName;
    }

    public LiveData<String> getUserEmail() {
        return userEmail;
    }

    public void setDrawerOpen(boolean open) {
        drawerOpen = open;
    }

    public boolean shouldBlockBackPress() {
        return blockBackPress;
    }

    public void setAppRated(boolean rated) {
        appRated = rated;
    }

    /**
     * Posts the feedback as a form to the server named by R.string.feedback_url, off the main
     * thread, and calls the callback back on the main thread with the server's answer.
     */
    public void submitFeedback(int rating, String feedback, String name, String email,
                               FeedbackCallback callback) {
        // Read on the calling thread, before the worker thread starts.
        String url = getApplication().getString(R.string.feedback_url);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The rating goes in as an unencoded int, while the three strings are
                // percent-encoded; for example, the name Ann Lee becomes Ann+Lee. feedback, name
                // and email must be non-null, because URLEncoder throws NullPointerException and
                // the catch below handles only IOException.
                String form = "rating=" + rating + "&feedback=" + encode(feedback)
                        + "&name=" + encode(name) + "&email=" + encode(email);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                String answer;
                // For statuses from 400 up, HttpURLConnection throws on getInputStream, so the
                // error stream is read instead; this is how a server's refusal text reaches
                // onError.
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // Only 200 counts as success; any other status, including other 2xx codes, goes to
                // onError with its body.
                if (status == HttpURLConnection.HTTP_OK) {
                    mainHandler.post(() -> {
                        // Name and e-mail are stored only after a success, which is why a later
                        // rating dialog can show them filled in.
                        userName.setValue(name);
                        userEmail.setValue(email);
                        callback.onSuccess(answer);
                    });
                } else {
                    mainHandler.post(() -> callback.onError(answer));
                }
            } catch (IOException e) {
                // Connection failures, timeouts (10 seconds for connecting and for reading) and
                // write failures all end up here, reported by the exception's toString.
                mainHandler.post(() -> callback.onError(e.toString()));
            }
        }).start();
    }

    /**
     * UTF-8 is named as a string, and that URLEncoder overload declares
     * UnsupportedEncodingException, a subclass of IOException; that is why this method throws
     * IOException.
     */
    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
