package com.fenbelor.instadown;

import android.app.Application;

/**
 * The application class named in the manifest; the screens reach it through getApplication().
 */
public class App extends Application {
}
