/*
 * Answers whether the device has an active network that is connected, read from the
 * ConnectivityManager system service.
 */
package com.yw.hoa.ywsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    /**
     * Whether the device has a connected network.
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network, and that yields false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
