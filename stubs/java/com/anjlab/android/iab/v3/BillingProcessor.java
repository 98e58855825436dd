package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the in-app billing library (a store service, not rebuilt here). It answers unpaid:
 * it reports itself initialised, owns no product and every purchase ends in onBillingError. Only a
 * test's own call to setOwnedForTest makes a product owned (and takes it back).
 */
public class BillingProcessor {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int PURCHASE_FLOW_REQUEST_CODE = 32459;
    private static final Set<String> ownedProducts = new HashSet<>();

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBillingHandler billingHandler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler billingHandler) {
        this.billingHandler = billingHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BillingProcessor.this.billingHandler != null) {
                    BillingProcessor.this.billingHandler.onBillingInitialized();
                }
            }
        });
    }

    /**
     * For tests only: no code of the app calls it.
     */
    public static void setOwnedForTest(String productId, boolean owned) {
        synchronized (ownedProducts) {
            if (owned) {
                ownedProducts.add(productId);
            } else {
                ownedProducts.remove(productId);
            }
        }
    }

    public boolean isPurchased(String productId) {
        synchronized (ownedProducts) {
            return ownedProducts.contains(productId);
        }
    }

    public List<String> listOwnedProducts() {
        synchronized (ownedProducts) {
            return new ArrayList<>(ownedProducts);
        }
    }

    /**
     * Always empty in this stub, unlike the library, which lists the subscriptions it has
     * recorded.
     */
    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>();
    }

    public boolean purchase(Activity activity, String productId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (billingHandler != null) {
                    billingHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, new IllegalStateException("billing is not available"));
                }
            }
        });
        return false;
    }

    /**
     * Returns true only for the purchase flow's own request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == PURCHASE_FLOW_REQUEST_CODE;
    }

    public void release() {
        billingHandler = null;
    }
}
