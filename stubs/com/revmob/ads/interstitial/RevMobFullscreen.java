/*
 * Stand-in for the RevMob ads SDK, an ad service that is not rebuilt here: a fullscreen video
 * that never loads, so there is nothing to show.
 */
package com.revmob.ads.interstitial;

public class RevMobFullscreen {
    public void showVideo() {
    }
}
