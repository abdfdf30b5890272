/*
 * Stand-in for the app store's billing service interface (the store cannot be had here); the app
 * only declares a field of this type.
 */
package com.android.vending.billing;

public interface IInAppBillingService
{
}
