package com.anjlab.android.iab.v3;

/**
 * Stand-in for the anjlab Android In-App Billing v3 library's PurchaseInfo: holds the
 * {@link PurchaseData} of a purchase.
 */
public class PurchaseInfo {

    public final PurchaseData purchaseData;

    public PurchaseInfo(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
