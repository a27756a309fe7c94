package com.briviria.apcp;

/**
 * Implemented by the game and handed to APCPromo.initialize.
 */
public interface IAPCPromoListener
{
    void onInitDone();

    void onInitFailed(String error);

    void onInterstitialCachedReady(String locationKey);

    void onInterstitialCachedError(String locationKey, String error);

    void onInterstitialClosed(String locationKey);

    void onConsentDialogResult(boolean consentGiven);
}
