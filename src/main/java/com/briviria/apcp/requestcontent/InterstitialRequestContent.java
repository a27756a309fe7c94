package com.briviria.apcp.requestcontent;

import com.briviria.apcp.log.DeviceLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the interstitial of one location key ("*" for the shared one).
 */
public class InterstitialRequestContent extends RequestContent
{
	private final String locationKey;
	protected JSONObject data = null;

	public InterstitialRequestContent(String _url, String _locationKey)
	{
		super(_url);
		locationKey = _locationKey;
	}

	public JSONObject getData()
	{
		return data;
	}

	@Override
	public void makeRequest() throws IOException, JSONException
	{
		super.makeRequest();
		DeviceLog.debug("interstitial request for " + locationKey + ": " + url);

		JSONObject result = postContent(RequestContentCreator.getInterstitialContent(timeStamp, locationKey));
		if (error == null)
			data = result.getJSONObject("data");
	}
}
