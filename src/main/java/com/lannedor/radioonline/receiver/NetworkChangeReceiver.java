/*
 * Re-sends the system connectivity-change broadcast as the app's own CONNECTIVITY_CHANGE action,
 * carrying the status code from NetworkUtil in the connectivity_status extra.
 */
package com.lannedor.radioonline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lannedor.radioonline.utils.Constants;
import com.lannedor.radioonline.utils.Debug;
import com.lannedor.radioonline.utils.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The status is read before the action is checked, so it is computed for every intent
        // delivered here, but it is only forwarded for CONNECTIVITY_ACTION.
        final int status = NetworkUtil.getConnectivityStatus(context);
        Debug.e("NetworkChangeReceiver", "onReceive");
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Intent intents = new Intent();
            intents.putExtra(Constants.connectivity_status, status);
            intents.setAction(Constants.ACTION_BROADCAST_CONNECTIVITY_CHANGE);
            // Only an action and an extra are set, so any receiver whose filter matches
            // CONNECTIVITY_CHANGE gets this intent.
            context.sendBroadcast(intents);
        }
    }

}
