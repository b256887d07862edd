package com.solroren.protection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.solroren.protection.util.IabHelper;
import com.solroren.protection.util.IabResult;
import com.solroren.protection.util.Inventory;
import com.solroren.protection.util.Purchase;

public class InAppBillingChecker
    extends AbstractChecker {

  // Debug tag, for logging
  static final String TAG = "InAppBilling";

  // The helper object
  IabHelper   mHelper;
  Context     mContext;
  
  // (arbitrary) request code for the purchase flow
  public static final int RC_REQUEST = 10001;
  
  boolean     mIsPremium                = false;
  boolean     mSubscribedToInfiniteGas  = false;

  // SKU for the premium upgrade (non-consumable)
  static final String SKU_PREMIUM     = "premium.features";

  public InAppBillingChecker(Context context) {
    super(context);
    mContext         = context;
    mIsServiceStarted = false;


    // Base64-encoded public key used to verify purchase signatures
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    
    // Create the helper, passing it our context and the public key to verify signatures with
    mHelper = new IabHelper(context, base64EncodedPublicKey);

    // enable debug logging (for a production application, you should set this to false).
    mHelper.enableDebugLogging(true);

    mHelper.startSetup( new IabHelper.OnIabSetupFinishedListener() {

      @Override
      public void onIabSetupFinished(IabResult result) {
        Log.d(TAG, "Setup finished.");
  
        if (!result.isSuccess()) {
          complain("Problem setting up in-app billing: " + result);
          mLicenseValid = 0;
          mIsServiceStarted = false;
          return;
        }
  
        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) {
          return;
        }
  
        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d(TAG, "Setup successful. Querying inventory.");
        mIsServiceStarted = true;
        try {
          mHelper.queryInventoryAsync(false, null, mGotInventoryListener);
        }
        catch (IllegalStateException e) {
          Toast.makeText(mContext, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
        }
      }
    });    
  }

  // Listener that's called when we finish querying the items and
  // subscriptions we own
  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
  
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      Log.d(TAG, "Query inventory finished.");
  
      // Have we been disposed of in the meantime? If so, quit.
      if (mHelper == null) {
        return;
      }
  
      // Is it a failure?
      if (result.isFailure()) {
        complain("Failed to query inventory: " + result);
        mLicenseValid = 0;
        return;
      }
      Log.d(TAG, "Query inventory was successful.");
  
      /*
       * Check for items we own. Notice that for each purchase, we check
       * the developer payload to see if it's correct! See
       * verifyDeveloperPayload().
       */
  
      // Do we have the premium upgrade?
      Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
      mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
      if (mIsPremium) {
        mLicenseValid = 1;
      }
      else {
        mLicenseValid = 0;
      }

      Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
      Log.d( TAG, "Initial inventory query finished; enabling main UI.");
    }
  };

  // Callback for when a purchase is finished
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
  
      // if we were disposed of in the meantime, quit.
      if (mHelper == null) {
        return;
      }
  
      if (result.isFailure()) {
        complain("Error purchasing: " + result);
        return;
      }
      if (!verifyDeveloperPayload(purchase)) {
        complain("Error purchasing. Authenticity verification failed.");
        return;
      }
  
      Log.d(TAG, "Purchase successful.");
  
      if (purchase.getSku().equals(SKU_PREMIUM)) {
        // bought the premium upgrade!
        Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
        mIsPremium = true;
      }
    }
  };

  @Override
  protected void close() {
    
  }

  void complain(String error) {
    Log.e(TAG, "**** InAppPurchase Error: " + error);
  }

  public void displayInAppPurchase(Activity activity) {
    // An empty developer payload is passed to the purchase flow.
    if (mIsServiceStarted && mHelper != null) {
      mHelper.flagEndAsync();
      try {
        mHelper.launchPurchaseFlow(activity, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, "");
      }
      catch (IllegalStateException e) {
        Toast.makeText(mContext, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
      }
    }
  }  

  @Override
  protected void doCheck() {
    mLicenseValid = -2;
    if (mIsPremium) {
      mLicenseValid = 1;
    }
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

    if (mHelper == null) {
      return false;
    }

    return mHelper.handleActivityResult(requestCode, resultCode, data);
  }

  /**
   * Verifies the developer payload of a purchase.
   */
  boolean verifyDeveloperPayload(Purchase p) {
    p.getDeveloperPayload();

    // The payload is not checked; every purchase is accepted.
    return true;
  }
}
