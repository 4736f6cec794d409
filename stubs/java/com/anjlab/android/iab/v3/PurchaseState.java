package com.anjlab.android.iab.v3;

/**
 * Stand-in for the anjlab Android In-App Billing v3 library's PurchaseState: the state of a
 * purchase.
 */
public enum PurchaseState {
    PurchasedSuccessfully, Canceled, Refunded, SubscriptionExpired
}
