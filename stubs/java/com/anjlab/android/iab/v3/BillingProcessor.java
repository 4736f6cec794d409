package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the anjlab Android In-App Billing v3 library's BillingProcessor (Google Play
 * billing). It initialises at once (onBillingInitialized is posted on the main looper, once) and
 * answers as for an account that has paid for nothing: nothing owned or subscribed, and a
 * purchase, subscription or subscription change does not go through (onBillingError is posted
 * with {@link #BILLING_RESPONSE_RESULT_USER_CANCELED}, as for a purchase the user cancelled).
 * Only a test's call to {@link #setTestPurchase} makes a product count as bought.
 */
public class BillingProcessor {

    /** The error code of a purchase that did not go through. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** The products a test made count as bought, by product id, for the whole process. */
    private static final Map<String, TransactionDetails> testPurchases = new LinkedHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBillingHandler eventHandler;
    private boolean initialized;

    /** Told of the billing events. */
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /**
     * licenseKey and merchantId are ignored here; the library checks purchase signatures against
     * the license key.
     */
    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        eventHandler = handler;
        initialize();
    }

    /**
     * Makes the product count as bought on the account: listed as owned, {@link #isSubscribed}
     * true, its details purchased successfully and auto-renewing, and each purchase or
     * subscription of it goes through, calling onProductPurchased with those details. Null forgets
     * every such product. Only tests call it.
     */
    public static void setTestPurchase(String productId) {
        synchronized (testPurchases) {
            if (productId == null) {
                testPurchases.clear();
                return;
            }
            PurchaseData data = new PurchaseData();
            data.orderId = "GPA.test-" + productId;
            data.productId = productId;
            data.purchaseTime = new Date();
            data.purchaseState = PurchaseState.PurchasedSuccessfully;
            data.autoRenewing = true;
            testPurchases.put(productId, new TransactionDetails(new PurchaseInfo(data)));
        }
    }

    private static TransactionDetails testPurchase(String productId) {
        synchronized (testPurchases) {
            return productId == null ? null : testPurchases.get(productId);
        }
    }

    private static List<String> owned() {
        synchronized (testPurchases) {
            return new ArrayList<>(testPurchases.keySet());
        }
    }

    /** Connects to the billing service (once); onBillingInitialized follows on the main looper. */
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventHandler != null) {
                    eventHandler.onBillingInitialized();
                }
            }
        });
    }

    public static boolean isIabServiceAvailable(Context context) {
        // Always true here; the library checks that the device offers the Play billing service.
        return true;
    }

    public boolean isSubscriptionUpdateSupported() {
        return true;
    }

    /** Reloads the owned purchases; there is nothing more to load here. */
    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    public List<String> listOwnedProducts() {
        return owned();
    }

    public List<String> listOwnedSubscriptions() {
        // The same list as listOwnedProducts here; the library keeps subscriptions and products
        // apart.
        return owned();
    }

    public boolean isSubscribed(String productId) {
        return testPurchase(productId) != null;
    }

    /** The details of the subscription, or null when it is not owned. */
    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return testPurchase(productId);
    }

    /** Consumes an owned product; a product a test made bought stays buyable. */
    public boolean consumePurchase(String productId) {
        // Keeps the product owned; the library consumes it through Google Play.
        return testPurchase(productId) != null;
    }

    public boolean purchase(Activity activity, String productId) {
        return buy(productId);
    }

    public boolean subscribe(Activity activity, String productId) {
        return buy(productId);
    }

    public boolean updateSubscription(Activity activity, String oldProductId, String productId) {
        return buy(productId);
    }

    /** No purchase flow returns to the activity, so no result is ever this processor's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private boolean buy(final String productId) {
        final TransactionDetails details = testPurchase(productId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventHandler == null) {
                    return;
                }
                if (details != null) {
                    eventHandler.onProductPurchased(productId, details);
                } else {
                    eventHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
                }
            }
        });
        return details != null;
    }
}
