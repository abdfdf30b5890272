/*
 * Part of the billing stand-in (the app store cannot be had here): the purchases the user owns.
 */
package eu.brileria.planlekcji.aidl.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku)
	{
		return purchases.containsKey(sku);
	}
}
