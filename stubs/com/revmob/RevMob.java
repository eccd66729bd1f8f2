/*
 * Stand-in for the RevMob ads SDK, an ad service that is not rebuilt here: a session starts, so
 * its listener runs, and no video ad is ever received.
 */
package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.interstitial.RevMobFullscreen;

public class RevMob {
    public static RevMob startWithListener(Activity activity, final RevMobAdsListener listener, String appId) {
        // Reported after the caller has the session in hand, as a real start would be.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRevMobSessionStarted();
            }
        });
        return new RevMob();
    }

    public RevMobFullscreen createVideo(Activity activity, RevMobAdsListener listener) {
        listener.onRevMobAdNotReceived("no ads in this stand-in");
        return new RevMobFullscreen();
    }
}
