/*
 * Stand-in for Google Play's in-app billing service, which can't be had here.
 * It answers unpaid: it owns no products and offers no purchase.
 */
package com.android.vending.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService {

    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private static boolean paid;

    /** The product ids owned. */
    public List<String> getPurchases() {
        return new ArrayList<String>();
    }

    /** The Intent that makes the purchase of productId, or null where none is offered. */
    public Intent getBuyIntent(String productId) {
        return paid ? new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", productId) : null;
    }
}
