package com.anjlab.android.iab.v3;

/**
 * Stand-in (see BillingProcessor): details of a purchase; never created, as nothing is sold.
 */
public class TransactionDetails {
    public String productId;
}
