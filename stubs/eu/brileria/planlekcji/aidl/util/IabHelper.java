/*
 * Billing stand-in (the app store's billing service cannot be had here). It sets up, reports an
 * inventory in which nothing was bought, and answers every purchase as not paid, so the ads
 * check stays in force.
 */
package eu.brileria.planlekcji.aidl.util;

import android.app.Activity;
import android.content.Context;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private boolean setupDone = false;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey)
	{
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		setupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		checkSetupDone("queryInventory");
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."),
				new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
	{
		checkSetupDone("launchPurchaseFlow");
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing unavailable, " + sku + " not bought."), null);
	}

	public void dispose()
	{
		setupDone = false;
	}

	private void checkSetupDone(String operation)
	{
		if (!setupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}
}
