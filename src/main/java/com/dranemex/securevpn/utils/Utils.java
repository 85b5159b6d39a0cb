package com.dranemex.securevpn.utils;

import android.util.Patterns;
import android.webkit.URLUtil;

public final class Utils {

    private Utils() {
    }

    /**
     * True for an http or https address that is a well-formed web URL.
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
