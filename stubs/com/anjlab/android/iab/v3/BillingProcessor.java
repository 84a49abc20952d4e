// Stand-in for the anjlab in-app billing library (its purchases need Google Play): it answers
// unpaid. Nothing is owned and purchase() grants nothing, unless a test calls
// BillingProcessor.setTestPurchase(productId, true) itself: that product then counts as owned and
// purchase() of it reports onProductPurchased. No setting, date or start path sets a purchase;
// setTestPurchase(productId, false) takes it back.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {
    /**
     * Static, so a product that a test marks as owned counts for every processor in the process
     * until the test takes it back.
     */
    private static final Set<String> testPurchases = new HashSet<>();
    private final IBillingHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Reports initialized (on the main thread), as the library does once it has connected. */
    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
        if (handler != null) main.post(handler::onBillingInitialized);
    }

    /** Test hook: marks a product as owned (or not). Only a test calls this. */
    public static void setTestPurchase(String productId, boolean owned) {
        if (owned) testPurchases.add(productId);
        else testPurchases.remove(productId);
    }

    /** Starts no purchase flow (returns false) unless a test has set the product as owned. */
    public boolean purchase(Activity activity, String productId) {
        if (!testPurchases.contains(productId)) return false;
        if (handler != null) main.post(() -> handler.onProductPurchased(productId, null));
        return true;
    }

    /** No purchase flow is ever started here, so no activity result is this processor's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
