/*
 * Stand-in for the Play services status codes (Play services cannot be had here).
 */
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;

	public static final int SERVICE_MISSING = 1;
}
