/*
 * Builds the JSON request bodies for the promo server from ClientProperties, SdkProperties and
 * Device. Every body starts from getBaseContent, which holds the game id and time stamp.
 * getSessionContent adds the session token, custom id and custom language, and the interstitial,
 * more-games and analytics bodies extend it. The init body adds install, consent and SDK details
 * instead. Values are read when a body is built, so a setting changed before a request shows up in
 * that request's body.
 */
package com.briviria.apcp.requestcontent;

import com.briviria.apcp.device.Device;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies sent to the promo server. The init body identifies the game and the player;
 * the later ones carry the session token that init returned.
 */
public class RequestContentCreator
{
	public static String getInitContent(long timeStamp) throws JSONException
	{
		JSONObject content = getBaseContent(timeStamp);
		content.put("customId", ClientProperties.getCustomId());
		content.put("customLang", ClientProperties.getCustomLang());
		content.put("installReferrer", ClientProperties.getInstallReferrer());
		content.put("appVersion", ClientProperties.getAppVersion());
		content.put("consent", ClientProperties.isConsentGiven());
		content.put("sdkVersion", SdkProperties.getVersionName());
		content.put("sdkVersionCode", SdkProperties.getVersionCode());
		content.put("advertisingId", Device.getAdvertisingTrackingId());
		return content.toString();
	}

	public static String getInterstitialContent(long timeStamp, String locationKey) throws JSONException
	{
		return getSessionContent(timeStamp).put("locationKey", locationKey).toString();
	}

	public static String getMoreGamesContent(long timeStamp) throws JSONException
	{
		return getSessionContent(timeStamp).toString();
	}

	public static String getAnalyticsContent(long timeStamp, String gameId, String event, String interstitialId, String locationKey) throws JSONException
	{
		// put replaces an existing key, so gameId here overwrites the configured game id from
		// getBaseContent with the caller's value.
		return getSessionContent(timeStamp).put("gameId", gameId).put("event", event)
				.put("interstitialId", interstitialId).put("locationKey", locationKey).toString();
	}

	private static JSONObject getSessionContent(long timeStamp) throws JSONException
	{
		return getBaseContent(timeStamp).put("sessionToken", ClientProperties.getSessionToken())
				.put("customId", ClientProperties.getCustomId()).put("customLang", ClientProperties.getCustomLang());
	}

	private static JSONObject getBaseContent(long timeStamp) throws JSONException
	{
		return new JSONObject().put("gameId", ClientProperties.getGameId()).put("timeStamp", timeStamp);
	}
}
