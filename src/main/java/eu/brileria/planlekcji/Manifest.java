/*
 * Holds the name string of a custom permission as a constant.
 */
package eu.brileria.planlekcji;

public final class Manifest
{
	
	public static final class permission
	{
		public static final String C2D_MESSAGE = "eu.brileria.planlekcji.permission.C2D_MESSAGE";
	}
}
