/*
 * Stand-in for the ad service's request (the ad SDK cannot be had here): the stand-in banner
 * needs nothing from it, so the test devices it is built with are not kept.
 */
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder
	{
		public Builder addTestDevice(String deviceId)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
