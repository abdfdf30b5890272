/*
 * Stand-in for the ad service's request (the ad SDK cannot be had here): it only keeps the test
 * devices it was built with.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest
{
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private final List<String> testDevices;

	private AdRequest(List<String> testDevices)
	{
		this.testDevices = testDevices;
	}

	public static final class Builder
	{
		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId)
		{
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest(testDevices);
		}
	}
}
