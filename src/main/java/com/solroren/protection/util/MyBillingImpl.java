/*
 * Checks through Google Play Billing whether a one-time product has been bought, and can start the
 * purchase flow for it. initialize resets the state, builds a client with this object as the
 * purchase listener, and starts the connection on a background task. Once setup succeeds, the
 * inner listener records response code 0 and scans the INAPP purchases, setting the premium flag
 * when the named product is in the PURCHASED state. Results arrive asynchronously, so callers poll
 * getResponseCode and getPremiumStatus. initialize must run before launchPurchaseFlow, which uses
 * the client that initialize builds.
 */
package com.solroren.protection.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.solroren.update.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * m_nResponseCode is shared: it is written by a successful setup and by each launched purchase
 * flow, and it is read by the disconnect handler.
 */
public class MyBillingImpl implements PurchasesUpdatedListener {

  /** The billing client object. */
  private BillingClient  m_billingClient;

  /** True if premium was bought. */
  private boolean        m_bIsPremium;

  /** Response code from billing query. */
  private int            m_nResponseCode;

  /** Initializes the object, start asynchronous request to get the premium status. */
  public void initialize(final Context context, final String strProductToCheck)
  {
    // -99 marks that no response has arrived yet, and getResponseCode maps it to -2. Resetting
    // both fields makes a repeated initialize start from no response and not premium.
    m_nResponseCode = -99;
    m_bIsPremium = false;

    // The listener gets the product before the connection starts, so onBillingSetupFinished has a
    // name to compare purchases against.
    final MyBillingClientStateListener mBillingClientStateListener = new MyBillingClientStateListener();
    mBillingClientStateListener.initialize(strProductToCheck);

    try
    {
      PendingPurchasesParams pendingPurchasesParams =
          PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
      
      // Create the new client.
      m_billingClient =
          BillingClient.newBuilder(context)
                       .enablePendingPurchases(pendingPurchasesParams)
                       .setListener(this)
                       .build();

      // Asynchronously starts connection with Google Play; when the setup finishes
      // 'onBillingSetupFinished(...)' queries if the premium product was bought.
      AsyncTask.execute(() -> {
        // This code runs later on a background thread, outside the enclosing try, so its
        // exceptions must be caught here.
        try
        {
          m_billingClient.startConnection(mBillingClientStateListener);
        }
        catch(IllegalStateException e)
        {
          Logger.e("MyBillingImplBilling: initialize(), AsyncTask IllegalStateException:"
              + e.getMessage());
        }
        catch(SecurityException e)
        {
          Logger.e("MyBillingImplBilling: initialize(), SecurityException:" + e.getMessage());
        }
      });
    }
    catch(IllegalStateException e)
    {
      Logger.e("MyBillingImplBilling: initialize(), IllegalStateException:" + e.getMessage());
    }
    catch(IllegalArgumentException e)
    {
      Logger.e("MyBillingImplBilling: initialize(), IllegalArgumentException:" + e.getMessage());
    }
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
  {
    Logger.d("MyBillingImplBilling: onPurchasesUpdated(), Start");

    // Every branch is empty, so a purchase finished through launchPurchaseFlow does not change
    // m_bIsPremium. The premium status reflects only the check made during setup.
    int responseCode = billingResult.getResponseCode();

    // Purchase updates are not processed.
    if((responseCode == BillingClient.BillingResponseCode.OK) && (purchases != null))
    {
    }
    else if(responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
    {
    }
    else
    {
    }
  }

  /**
   * Returns the status of the last billing response.
   * 
   * @return -2=no response yet, 1=response OK, 0=any other response.
   */
  public int getResponseCode()
  {
    // Example: -99 gives -2; 0 (OK) gives 1; any other code, such as 7, gives 0.
    return ((m_nResponseCode == -99) ? -2 : ((m_nResponseCode == 0) ? 1 : 0));
  }

  /**
   * Returns if premium is purchased or not.
   * 
   * @return true if premium is bought, false otherwise.
   */
  public boolean getPremiumStatus()
  {
    return m_bIsPremium;
  }

  /**
   * Launches a workflow to purchase a product.
   * 
   * @param strProductToCheck the product to be bought
   */
  public void launchPurchaseFlow(final Activity context, final String strProductToCheck)
  {
    Logger.d("MyBillingImplBilling: launchPurchaseFlow(), Start");

    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
    productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(strProductToCheck)
                                .setProductType(BillingClient.ProductType.INAPP).build()
    );

    QueryProductDetailsParams queryProductDetailsParams =
        QueryProductDetailsParams.newBuilder().setProductList(productList).build();

    // Requires initialize to have built m_billingClient. The result is handled in the callback,
    // and nothing happens when no details come back.
    m_billingClient.queryProductDetailsAsync(queryProductDetailsParams,
        (billingResult, productDetailsList) -> {
          //  Process the result.
          List<ProductDetails> listProductDetails = productDetailsList.getProductDetailsList(); 
          // Only one product was queried, so only the first entry is used.
          if((listProductDetails != null) && (listProductDetails.size() >= 1))
          {
            ProductDetails productDetails = listProductDetails.get(0);

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // For One-time products, "setOfferToken" method shouldn't be called.
                    .setProductDetails(productDetails)
                    .build());

            BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            BillingResult billingResultLaunch =
                m_billingClient.launchBillingFlow(context, billingFlowParams);
            // This overwrites the code stored by setup. After a launch, getResponseCode reports
            // the launch result, and the disconnect handler decides whether to retry based on it.
            m_nResponseCode = billingResultLaunch.getResponseCode();

            Logger.d("MyBillingImplBilling: launchPurchaseFlow(), response code: "
                + m_nResponseCode);
          }
        }
    );
  }

  /**
   * The listener is a non-static inner class, so it reads and writes the outer client and fields
   * directly.
   */
  public class MyBillingClientStateListener implements BillingClientStateListener {

    /** The product to check in 'onBillingSetupFinished(...)'. */
    String m_strProductToCheck;

    public void initialize(String strProductToCheck)
    {
      m_strProductToCheck = strProductToCheck;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
      Logger.d("MyBillingImplBilling: onBillingSetupFinished(), Billing service connected.");

      // The billing client is ready; query the purchases.
      if(billingResult.getResponseCode() == 0)
      {
        // The code is stored only on success, so a failed setup leaves -99 and getResponseCode
        // keeps returning -2.
        m_nResponseCode = billingResult.getResponseCode();

        m_billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(),
                (billingResult2, purchasesList) -> {
                  if (purchasesList  != null)
                  {
                    Logger.v("MyBillingImplBilling: onBillingSetupFinished(), purchases#:"
                        + purchasesList.size());

                    for(Purchase purchase : purchasesList)
                    {
                      List<String> products = purchase.getProducts();
                      // Only each purchase's first product id is compared; this assumes the
                      // product list is not empty.
                      String strProduct = products.get(0);
                      
                      Logger.v("MyBillingImplBilling: "
                          + "onBillingSetupFinished(), products#:" + products.size()
                          + ",1st product:" + strProduct
                          + ",Purchased:" + purchase.getPurchaseState()
                          );
  
                      // The comparison ignores case. Pending purchases are skipped, and the flag
                      // is only ever set here, never cleared.
                      if(m_strProductToCheck.equalsIgnoreCase(strProduct) &&
                         (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED))
                      {
                        m_bIsPremium = true;
                      }
                    }
                  }
                }
        );
      }
    }

    @Override
    public void onBillingServiceDisconnected()
    {
      Logger.d("MyBillingImplBilling: onBillingServiceDisconnected(), service disconnected.");

      // Billing service connection was closed.
      // Try to restart billing service if failed, do nothing ...
      if(m_nResponseCode != BillingClient.BillingResponseCode.OK)
      {
        try
        {
          // Reusing this listener means a successful reconnect runs the purchase query again.
          m_billingClient.startConnection(this);
        }
        catch(IllegalStateException e)
        {
          Logger.e("MyBillingImplBilling: onBillingServiceDisconnected(), IllegalStateException:"
              + e.getMessage());
        }
        catch(SecurityException e)
        {
          Logger.e("MyBillingImplBilling: onBillingServiceDisconnected(), SecurityException:"
              + e.getMessage());
        }
      }          
    }
  }
}
