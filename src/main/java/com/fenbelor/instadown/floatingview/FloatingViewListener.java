package com.fenbelor.instadown.floatingview;

/**
 * Hears from FloatingViewManager that the user dropped the floating view on the trash.
 */
public interface FloatingViewListener {
    void onFinishFloatingView();
}
