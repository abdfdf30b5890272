/*
 * Part of the billing stand-in (the app store cannot be had here): the purchases the user owns,
 * of which there are none.
 */
package eu.brileria.planlekcji.aidl.util;

public class Inventory
{
	public boolean hasPurchase(String sku)
	{
		return false;
	}
}
