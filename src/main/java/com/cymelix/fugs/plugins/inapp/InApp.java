/*
 * Lets the web side drive the activity's WebView: open loads a URL, and the two inject actions
 * pass script or style text to MainActivity, answering success once the call returns.
 */
package com.cymelix.fugs.plugins.inapp;

import com.cymelix.fugs.MainActivity;
import com.cymelix.fugs.plugins.CallbackContext;

import org.json.JSONArray;
import org.json.JSONException;

public class InApp {

    private MainActivity activity;

    public InApp(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void execute(String action, JSONArray args, CallbackContext callbackContext) {
        try {
            if (action.equals("open")) {
                activity.initWV(args.getString(0));
            } else if (action.equals("injectScriptCode")) {
                activity.injectJs(args.getString(0));
            } else if (action.equals("injectStyleCode")) {
                activity.injectCss(args.getString(0));
            } else {
                callbackContext.error("Unknown action: " + action);
                // Returns here so that an unknown action is not also answered with success.
                return;
            }
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }
}
