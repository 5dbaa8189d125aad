/*
 * Answers whether the active network is connected, using a context that setContext stores once.
 */
package com.weldalio.djpongpongremixfullbass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the system has a connected network.
 */
final class NetworkUtil {
    private static Context context;

    private NetworkUtil() {
    }

    static void setContext(Context appContext) {
        // Keeps the application context so the static field holds no activity; isConnected needs
        // this call first.
        context = appContext.getApplicationContext();
    }

    static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
