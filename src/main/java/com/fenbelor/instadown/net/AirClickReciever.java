package com.fenbelor.instadown.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver with no behaviour; received broadcasts are ignored.
public class AirClickReciever extends BroadcastReceiver {

    /**
     * The public no-argument constructor lets the system create this receiver.
     */
    public AirClickReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }


}
