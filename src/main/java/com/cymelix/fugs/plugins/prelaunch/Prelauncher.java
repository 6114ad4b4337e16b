/*
 * Loads the bundled start page into the activity's WebView when init is called, using the same
 * initWV as InApp open.
 */
package com.cymelix.fugs.plugins.prelaunch;

import com.cymelix.fugs.MainActivity;

public class Prelauncher {

    public static final String START_PAGE = "file:///android_asset/www/index.html";

    private MainActivity activity;

    public Prelauncher(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void init() {
        activity.initWV(START_PAGE);
    }
}
