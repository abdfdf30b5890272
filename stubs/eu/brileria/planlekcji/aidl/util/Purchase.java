/*
 * Part of the billing stand-in (the app store cannot be had here): one bought item.
 */
package eu.brileria.planlekcji.aidl.util;

public class Purchase
{
	private final String sku;

	public Purchase(String sku)
	{
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}
}
