// Stand-in for the wrapper SDK's billing and sign-in service (no store or sign-in service is
// reachable here): an in-memory store that starts empty; SKUs and purchases enter only through
// addSku and addPurchase, which only tests call. Sign-in is always refused.
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class dvwaa_2 {

    private static final String TAG = dvwaa_2.class.getSimpleName();

    private static final Map<String, ArrayList<SkuDetail>> skus = new HashMap<>();
    private static final Map<String, ArrayList<SkuDetail>> purchases = new HashMap<>();

    /** The last purchase request, as BillingActivity_ logs it. */
    static String request;

    public static void setInfo(int version, String packageName, String productId, String type, String payload) {
        request = "version " + version + " package " + packageName + " product " + productId
                + " type " + type + " payload " + payload;
    }

    public static void doAuthActions(Activity activity) {
        Log.i(TAG, "doAuthActions " + activity);
        throw new UnsupportedOperationException("no sign-in service here");
    }

    public static synchronized ArrayList<SkuDetail> getSkuDetails(String packageName) {
        return new ArrayList<>(list(skus, packageName));
    }

    public static synchronized ArrayList<SkuDetail> getPurchases(String packageName) {
        return new ArrayList<>(list(purchases, packageName));
    }

    public static synchronized void consumePurchase(String packageName, String productId) {
        ArrayList<SkuDetail> bought = list(purchases, packageName);
        for (SkuDetail purchase : bought) {
            if (purchase.productId.equals(productId)) {
                bought.remove(purchase);
                return;
            }
        }
    }

    public static synchronized void addSku(String packageName, SkuDetail sku) {
        list(skus, packageName).add(sku);
    }

    public static synchronized void addPurchase(String packageName, SkuDetail sku) {
        list(purchases, packageName).add(sku);
    }

    public static synchronized void clear() {
        skus.clear();
        purchases.clear();
    }

    private static ArrayList<SkuDetail> list(Map<String, ArrayList<SkuDetail>> store, String packageName) {
        ArrayList<SkuDetail> list = store.get(packageName);
        if (list == null) {
            list = new ArrayList<>();
            store.put(packageName, list);
        }
        return list;
    }
}
