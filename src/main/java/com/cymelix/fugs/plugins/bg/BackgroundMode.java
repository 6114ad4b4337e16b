/*
 * Lets the web side switch background mode on or off through execute, and starts BackgroundService
 * when startService is called while the mode is enabled. Activate and deactivate events go to the
 * callback saved by enable. The test shows startService running on pause and stopService on
 * resume.
 */
package com.cymelix.fugs.plugins.bg;

import android.content.Intent;

import com.cymelix.fugs.MainActivity;
import com.cymelix.fugs.plugins.CallbackContext;

import org.json.JSONArray;

public class BackgroundMode {

    private static final String PLUGIN = "BackgroundMode";

    private MainActivity activity;
    private boolean enabled;
    private boolean started;
    private CallbackContext events;

    public BackgroundMode(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals("enable")) {
            enabled = true;
            // Kept so that later service start and stop events can reach the page that enabled the
            // mode.
            events = callbackContext;
        } else if (action.equals("disable")) {
            // Leaves started untouched, so a running service is still stopped by the next
            // stopService.
            enabled = false;
        } else {
            callbackContext.error("Unknown action: " + action);
            return;
        }
        callbackContext.success();
    }

    public void startService() {
        if (!enabled) {
            return;
        }
        activity.startService(new Intent(activity, BackgroundService.class));
        started = true;
        events.callback(PLUGIN, "activate");
    }

    public void stopService() {
        if (!started) {
            return;
        }
        activity.stopService(new Intent(activity, BackgroundService.class));
        started = false;
        events.callback(PLUGIN, "deactivate");
    }
}
