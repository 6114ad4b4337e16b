/*
 * Bridges purchase calls from the web side to InAppBillingService. getPurchases answers at once,
 * while buy launches the service's purchase activity and parks its callback until catchedResult
 * receives the activity result. After dispose, every call answers an error.
 */
package com.cymelix.fugs.plugins.purchases.inappbilling;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.cymelix.fugs.MainActivity;
import com.cymelix.fugs.plugins.CallbackContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingPlugin {

    /**
     * Marks results as belonging to this plugin; catchedResult returns false for any other code so
     * the caller can route them elsewhere.
     */
    private static final int PURCHASE_REQUEST = 10001;

    private MainActivity activity;
    private InAppBillingService service;
    private CallbackContext purchaseContext;

    public InAppBillingPlugin(MainActivity mainActivity) {
        activity = mainActivity;
        service = new InAppBillingService();
    }

    public void execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (service == null) {
            callbackContext.error("Billing service disposed");
        } else if (action.equals("getPurchases")) {
            callbackContext.success(new JSONArray(service.getPurchases()));
        } else if (action.equals("buy")) {
            Intent intent = service.getBuyIntent(args.optString(0));
            if (intent == null) {
                callbackContext.error("No purchase offered for " + args.optString(0));
            } else {
                // Only one purchase is tracked; a second buy before a result replaces this
                // callback.
                purchaseContext = callbackContext;
                activity.startActivityForResult(intent, PURCHASE_REQUEST);
            }
        } else {
            callbackContext.error("Unknown action: " + action);
        }
    }

    public boolean catchedResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST) {
            return false;
        }
        // A cancelled purchase may return no Intent, so data can be null here.
        String purchase = data == null ? null : data.getStringExtra(InAppBillingService.PURCHASE_DATA);
        try {
            if (resultCode == Activity.RESULT_OK && purchase != null) {
                purchaseContext.success(new JSONObject(purchase));
            } else {
                purchaseContext.error("Purchase not made: " + resultCode);
            }
        } catch (JSONException e) {
            purchaseContext.error(e.getMessage());
        }
        // Returns true even when the purchase failed, because the result was meant for this plugin
        // and has been answered.
        return true;
    }

    public void dispose() {
        service = null;
    }
}
