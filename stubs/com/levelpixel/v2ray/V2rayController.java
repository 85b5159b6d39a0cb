// Stand-in for the V2Ray VPN core library (com.levelpixel.v2ray), which no registry here serves: init
// keeps the set-up it is given (the notification's icon and name); no VPN is run here.
package com.levelpixel.v2ray;

import android.content.Context;

public final class V2rayController {

    public static Context context;
    public static int notificationIcon;
    public static String notificationName;

    private V2rayController() {
    }

    public static void init(Context context, int icon, String name) {
        V2rayController.context = context.getApplicationContext();
        notificationIcon = icon;
        notificationName = name;
    }
}
