/*
 * Stand-in for the RevMob ads SDK, an ad service that is not rebuilt here: the callbacks that this
 * app overrides, each doing nothing unless overridden.
 */
package com.revmob;

public abstract class RevMobAdsListener {
    public void onRevMobSessionStarted() {
    }

    public void onRevMobVideoLoaded() {
    }

    public void onRevMobVideoStarted() {
    }

    public void onRevMobAdNotReceived(String message) {
    }
}
