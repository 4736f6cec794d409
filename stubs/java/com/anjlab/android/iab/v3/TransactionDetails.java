package com.anjlab.android.iab.v3;

/**
 * Stand-in for the anjlab Android In-App Billing v3 library's TransactionDetails: what a purchase
 * reports, read through {@code purchaseInfo.purchaseData}.
 */
public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
