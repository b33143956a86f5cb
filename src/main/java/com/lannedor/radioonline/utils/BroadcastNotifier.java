/*
 * Sends the app's ads-removed broadcast, an intent with only its action set, through the given
 * activity.
 */
package com.lannedor.radioonline.utils;

import android.app.Activity;
import android.content.Intent;

public class BroadcastNotifier {

    public static void sendRemoveAdsBroadcast(Activity activity){
        Intent intent = new Intent();
        intent.setAction(Constants.ACTION_BROADCAST_ADS_REMOVED);
        activity.sendBroadcast(intent);
    }


}
