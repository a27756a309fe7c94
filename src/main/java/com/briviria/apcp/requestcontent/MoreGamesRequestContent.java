/*
 * Fetches the more-games HTML from the promo server: makeRequest stamps and clears the call
 * through the base class, posts a session body built for that time stamp, and keeps the page only
 * when the answer carried no error.
 */
package com.briviria.apcp.requestcontent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the more-games page: the server's data holds it as HTML text under "html".
 */
public class MoreGamesRequestContent extends RequestContent
{
	protected String content = null;

	public MoreGamesRequestContent(String _url)
	{
		super(_url);
	}

	public String getContent()
	{
		return content;
	}

	@Override
	public void makeRequest() throws IOException, JSONException
	{
		super.makeRequest();
		JSONObject result = postContent(RequestContentCreator.getMoreGamesContent(timeStamp));
		if (error == null)
			content = result.getJSONObject("data").getString("html");
	}
}
