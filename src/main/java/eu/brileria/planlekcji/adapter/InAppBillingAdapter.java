/*
 * Keeps the ad-removal purchase state in the default shared preferences under the key adsRemoved.
 * initInAppBilling starts IabHelper setup and, once setup succeeds, queries the inventory; the
 * inventory listener writes true or false depending on whether the remove-ads SKU is owned.
 * removeAds launches the purchase flow with mPurchaseFinishedListener, which records a successful
 * or already-owned purchase. processOwnedItems sets the same flag from a raw owned-items Bundle,
 * and unbindService disposes of the helper and clears it.
 */
package eu.brileria.planlekcji.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.aidl.util.IabHelper;
import eu.brileria.planlekcji.aidl.util.IabResult;
import eu.brileria.planlekcji.aidl.util.Inventory;
import eu.brileria.planlekcji.aidl.util.Purchase;

import java.util.ArrayList;

public class InAppBillingAdapter {

    private static final String TAG = "InAppBillingAdapter";

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    IabHelper mHelper;

    Activity mContext;
    IInAppBillingService mService;


    public InAppBillingAdapter(Activity context) {
        mContext = context;
    }

    public void initInAppBilling() {
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        Log.i(TAG, "initInAppBilling...");

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                } else {
                    Log.d(TAG, "Hooray, IAB is fully set up!");
                    Log.d(TAG, "Sprawdzam czy user czegos ostatnio nie kupił");
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    public void processOwnedItems(Bundle ownedItems) {
        int response = ownedItems.getInt("RESPONSE_CODE");
        // Only response code 0 is processed; any other code leaves the stored flag untouched.
        if (response == 0) {
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

            // The loop is bounded by purchaseDataList and reads the other two lists at the same
            // index, so a shorter list throws IndexOutOfBoundsException.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);
                // matches treats the SKU constant as a regular expression. This path only sets the
                // flag to true and does not clear it.
                if (sku.matches(Const.SKU_REMOVE_ADS)) {
                    savePreferencesAdsRemoved(true);
                }
            }
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                if (result.getResponse() == 7) { // item already owned
                    savePreferencesAdsRemoved(true);
                }
                return;
            } else if (purchase.getSku().equals(Const.SKU_REMOVE_ADS)) {
                savePreferencesAdsRemoved(true);
                Log.i(TAG, "Kupione wylaczenie reklam");
            } else if (purchase.getSku().equals(Const.SKU_REMOVE_ADS + "DDD")) {
            }

        }
    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // A failed query leaves the stored flag as it was. A successful query overwrites it
            // either way, so ads come back when the SKU is no longer owned.
            if (result.isFailure()) {
            } else {
                boolean mIsAdFree = inventory.hasPurchase(Const.SKU_REMOVE_ADS);
                if (mIsAdFree) savePreferencesAdsRemoved(true);
                else savePreferencesAdsRemoved(false);
            }
        }
    };


    public void removeAds() {
        // Without a helper the purchase is not launched: setup starts instead, and the caller must
        // invoke removeAds again after it finishes.
        if (mHelper == null) {
            Log.e(TAG, "Nieudana inicjalizacja serwisu zakupów w aplikacji ");
            initInAppBilling();
        } else try {
            mHelper.launchPurchaseFlow(mContext, Const.SKU_REMOVE_ADS, 19991, mPurchaseFinishedListener, "YOUR_DEVELOPER_PAYLOAD");
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    private void savePreferencesAdsRemoved(boolean adsRemoved) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getBaseContext());
        // commit() writes synchronously, so the flag is stored before this method returns.
        prefs.edit().putBoolean("adsRemoved", adsRemoved).commit();
        Log.i(TAG, "Ustawiam pokazywanie reklam na " + adsRemoved);
    }

    public void unbindService() {
        Log.d(TAG, "unbindService...");
        // Setting mHelper to null makes a later removeAds run setup again instead of using the
        // disposed helper.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
}
