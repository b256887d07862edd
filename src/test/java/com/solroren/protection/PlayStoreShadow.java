package com.solroren.protection;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helper: the Play Store for a test. The billing library's client keeps the listeners the
 * app registers (connection, purchase query) instead of reaching the store, and the test answers
 * them itself: connect() reports the connection, owns() the purchases.
 */
@Implements(className = "com.android.billingclient.api.BillingClientImpl", isInAndroidSdk = false)
public class PlayStoreShadow {
    private static volatile BillingClientStateListener connectionListener;
    private static volatile PurchasesResponseListener purchasesListener;
    private static CountDownLatch connecting = new CountDownLatch(1);

    public static void reset() {
        connectionListener = null;
        purchasesListener = null;
        connecting = new CountDownLatch(1);
    }

    @Implementation
    protected void startConnection(BillingClientStateListener listener) {
        connectionListener = listener;
        connecting.countDown();
    }

    @Implementation
    protected void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        purchasesListener = listener;
    }

    /** Waits for the app's connection request and reports the store as connected. */
    public static void connect() throws InterruptedException {
        if (!connecting.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the app never asked the store for a connection");
        }
        connectionListener.onBillingSetupFinished(ok());
    }

    /** A purchase record as the store keeps it; purchaseState 0 is bought, 4 pending. */
    public static Purchase purchase(String productId, int purchaseState) throws JSONException {
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseState\":" + purchaseState
                + ",\"purchaseToken\":\"token-" + productId + "\"}", "signature");
    }

    /** Answers the app's purchase query with these purchases. */
    public static void owns(Purchase... purchases) {
        purchasesListener.onQueryPurchasesResponse(ok(), List.of(purchases));
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }
}
