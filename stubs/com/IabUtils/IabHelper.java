// Stand-in for the in-app billing helper (IabHelper), which can't be had here. It stands in for
// a billing service that answers "unpaid", synchronously: setup succeeds, the inventory owns
// nothing (see Inventory.OWNED_SKUS), and a purchase flow always ends in failure. Product
// details come from produtos.properties beside this class on the classpath.
package com.IabUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

public class IabHelper {

    private static final String TAG = "IabHelper";

    /** Response code of a purchase the user didn't complete. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Log.d(TAG, "startSetup");
        listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        Log.d(TAG, "queryInventory " + moreSkus);
        Inventory inv = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            Properties products = loadProducts();
            for (String sku : moreSkus) {
                String title = products.getProperty(sku + ".title");
                if (title != null) {
                    inv.addSkuDetails(new SkuDetails(sku, title,
                            products.getProperty(sku + ".description"),
                            products.getProperty(sku + ".price")));
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        Log.d(TAG, "launchPurchaseFlow " + sku + ": not paid");
        listener.onIabPurchaseFinished(
                new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed: " + sku), null);
    }

    /** No purchase flow ever starts an activity, so no result is ever this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        Log.d(TAG, "dispose");
    }

    private static Properties loadProducts() {
        Properties p = new Properties();
        try (InputStream in = IabHelper.class.getResourceAsStream("produtos.properties")) {
            if (in != null) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.w(TAG, "produtos.properties unreadable", e);
        }
        return p;
    }
}
