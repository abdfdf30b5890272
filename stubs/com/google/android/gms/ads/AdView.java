/*
 * Stand-in for the ad service's banner view (the ad SDK cannot be had here). It is a plain text
 * row that shows "Ad" once an ad is loaded; nothing is fetched from any server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView
{
	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
		setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void loadAd(AdRequest request)
	{
		setText("Ad");
	}

	public void destroy()
	{
		setText("");
	}
}
