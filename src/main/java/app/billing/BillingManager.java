/*
 * Tracks whether one in-app product is owned and starts its purchase flow through billingClient.
 * initialize2 must run first: it resets purchased, sets responseCode to the sentinel -99, builds
 * billingClient with this object passed to the builder's c(...), and then calls e(...) with a
 * BillingSetupListener on a background AsyncTask. When that listener's a(...) sees result code 0,
 * it records the code and queries "inapp" purchases, setting purchased if the stored product id is
 * among them. launchPurchase looks up the product's details and launches the flow, replacing
 * responseCode with the launch result, which getSetupState maps to -2, 1 or 0.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.util2.LogFileManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;

import java.util.ArrayList;
import java.util.List;

import r2.b_2;
import r2.g_2;
import r2.h_2;

public class BillingManager implements g_2 {

    /**
     * Callback given to billingClient.e(...) in initialize2 and again from b(). It carries the
     * product id that the purchase query checks, so setProductId must be called before the
     * connection is started.
     */
    public class BillingSetupListener implements b_2 {
        String productId;

        @Override
        public void a(final d_2 billingResult) {
                LogFileManager.logDebug("MyBillingImplBilling: onBillingSetupFinished(), Billing service connected.");
                // Result code 0 is the only case handled. Any other result leaves responseCode at
                // its earlier value (-99 right after initialize2), so getSetupState keeps
                // reporting -2.
                if (billingResult.c() == 0) {
                    // The billing client is ready, so the purchases can be queried.
                    responseCode = billingResult.c();

                    // Query in-app purchases
                    h_2 queryPurchasesParams = h_2
                            .b()
                            .b("inapp")
                            .a();

                    // The query reply arrives in this lambda. purchased only ever changes from
                    // false to true here, and stays true until initialize2 resets it.
                    billingClient.d(queryPurchasesParams,
                            (queryPurchaseResult, purchaseList) -> {
                                if (purchaseList != null) {

                                    LogFileManager.logVerbose("MyBillingImplBilling: onBillingSetupFinished(), purchases#:" + purchaseList.size());
                                    // Only the first product id of each purchase is compared with
                                    // productId, ignoring case.
                                    for(Purchase purchaseItem: purchaseList) {
                                        List<String> products = purchaseItem.b();
                                        String firstProduct = products.get(0);

                                        LogFileManager.logVerbose("MyBillingImplBilling: onBillingSetupFinished(), products#:" + products.size()
                                                + ",1st product:" + firstProduct
                                                + ",Purchased:" + purchaseItem.c());
                                        // purchase state 1 means purchased
                                        if (this.productId.equalsIgnoreCase(firstProduct)
                                                && purchaseItem.c() == 1) {
                                            purchased = true;
                                        }

                                    }
                                }
                            });

                }
            }

        @Override
        public void b() {
            LogFileManager.logDebug("MyBillingImplBilling: onBillingServiceDisconnected(), service disconnected.");
            // Reconnects only while responseCode is non-zero, that is, when setup never reported 0
            // or the last launchPurchase returned a non-zero code.
            if (responseCode != 0) {
                try {
                    // Reuses this same listener, so a successful reconnect re-runs the purchase
                    // query for the same productId.
                    billingClient.e(this);
                } catch (final IllegalStateException e) {
                    LogFileManager.logError("MyBillingImplBilling: onBillingServiceDisconnected(), IllegalStateException:" + e.getMessage());
                } catch (final SecurityException e) {
                    LogFileManager.logError("MyBillingImplBilling: onBillingServiceDisconnected(), SecurityException:" + e.getMessage());
                }
            }
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }
    }

    /**
     * Get notifications of purchases updates from {@link Purchase} when launching payment flow in
     * app.
     */
    @Override
    public void a(final d_2 billingResult, final List list) {
        // Only logs; neither branch changes purchased or responseCode.
        LogFileManager.logDebug("MyBillingImplBilling: onPurchasesUpdated(), Start");

        if (billingResult.c() == 0 && list != null) {
            return;
        }
        billingResult.c();
    }

    /**
     * Assigned in initialize2. launchPurchase dereferences it, so initialize2 must have built it
     * successfully first.
     */
    private com.android.billingclient.api.a_2 billingClient;

    private boolean purchased;

    /**
     * Holds -99 after initialize2 until a result arrives, then either the setup code 0 or the
     * latest launch result code. Read by getSetupState and b().
     */
    private int responseCode;

    public boolean isPurchased() {
        return this.purchased;
    }

    /**
     * Maps -99 to -2 (no result yet), 0 to 1, and any other code to 0. For example, a launch
     * result of 1 makes this return 0.
     */
    public int getSetupState() {
        if (responseCode == -99) {
            return -2;
        }
        if (responseCode == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Initialize the billing client.
     * Registers this object so the app can be notified of purchases updates,
     * then connects to Google Play in the background.
     */
    public void initialize2(final Context appContext, String productId) {
        this.responseCode = -99;
        this.purchased = false;

        BillingSetupListener billingSetupListener = new BillingSetupListener();
        billingSetupListener.setProductId(productId);

        try {
            // Builder exceptions are caught below and only logged, leaving billingClient at its
            // previous value (null on a first call).
            this.billingClient = com.android.billingclient.api.a_2
                    .b(appContext)
                    .b(
                            com.android.billingclient.api.e_2.c().b()
                                    .a()
                    )
                    .c(this)
                    .a();

            // Start the connection after initializing the billing client.
            AsyncTask.execute(() -> {
                try {
                    // Run setup with the listener as response callback.
                    billingClient.e(billingSetupListener);
                } catch (final IllegalStateException e) {
                    LogFileManager.logError("MyBillingImplBilling: initialize(), AsyncTask IllegalStateException:" + e.getMessage());
                } catch (final SecurityException e) {
                    LogFileManager.logError("MyBillingImplBilling: initialize(), SecurityException:" + e.getMessage());
                }
            });
        } catch (final IllegalStateException e) {
            LogFileManager.logError("MyBillingImplBilling: initialize(), IllegalStateException:" + e.getMessage());
        } catch (final IllegalArgumentException e) {
            LogFileManager.logError("MyBillingImplBilling: initialize(), IllegalArgumentException:" + e.getMessage());
        }
    }

    /**
     * Queries the product and launches the payment flow for it
     * with the billing client.
     */
    public void launchPurchase(final Activity activity, String productId) {
        LogFileManager.logDebug("MyBillingImplBilling: launchPurchaseFlow(), Start");

        // Builds a one-element request for productId as an "inapp" product. The reply is handled
        // asynchronously below, so this method returns before any flow is launched.
        List<com.android.billingclient.api.g_2.b_2> productList = new ArrayList<>();
        productList.add(
                com.android.billingclient.api.g_2.b_2.a()
                        .b(productId)
                        .c("inapp")
                        .a()
        );

        com.android.billingclient.api.g_2 queryProductDetailsParams = com.android.billingclient.api.g_2.a()
                .b(productList).a();

        billingClient.c(queryProductDetailsParams,
                (billingResult, queryProductDetailsResult) -> {
                    // process returned productDetailsList

                    List<f_2> productDetailsList = queryProductDetailsResult.a();
                    // With no details returned, nothing is launched and responseCode keeps its
                    // previous value.
                    if (productDetailsList == null || productDetailsList.size() < 1) {
                        return;
                    }

                    f_2 productDetails = productDetailsList.get(0);

                    List<c_2.b_2> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(
                            c_2.b_2.b()
                                    .b(productDetails)
                                    .a()
                    );

                    c_2 billingFlow = c_2
                            .b()
                            .b(productDetailsParamsList)
                            .a();

                    // Launch the billing flow
                    this.responseCode = billingClient.a(activity, billingFlow).c();
                    LogFileManager.logDebug("MyBillingImplBilling: launchPurchaseFlow(), response code: " + this.responseCode);
                });
    }

}
