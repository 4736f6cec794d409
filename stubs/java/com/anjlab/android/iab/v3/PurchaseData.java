package com.anjlab.android.iab.v3;

import java.util.Date;

/**
 * Stand-in for the anjlab Android In-App Billing v3 library's PurchaseData: the order id, product,
 * time, state and auto-renewal of one purchase.
 */
public class PurchaseData {

    public String orderId;
    public String productId;
    public Date purchaseTime;
    public PurchaseState purchaseState;
    public boolean autoRenewing;

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PurchaseData{orderId=" + orderId + ", productId=" + productId + ", purchaseTime=" + purchaseTime
                + ", purchaseState=" + purchaseState + ", autoRenewing=" + autoRenewing + "}";
    }
}
