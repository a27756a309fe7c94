/*
 * Shared base for promo-server calls: makeRequest resets the time stamp and the error text, and
 * postContent sends a JSON body as a UTF-8 JSON POST to baseUrl, parses the reply and turns a
 * missing or nonzero status into error text. Subclasses must call makeRequest before postContent,
 * so the body is built with the fresh stamp and an error left by the last call does not survive
 * into this one.
 */
package com.briviria.apcp.requestcontent;

import com.briviria.apcp.request.WebRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the promo-server requests. Subclasses call super.makeRequest() first, then post to baseUrl
 * and leave any failure text in error.
 */
public abstract class RequestContent
{
	protected String url;
	protected String baseUrl;
	protected long timeStamp;
	protected String error = null;

	public RequestContent(String _url)
	{
		url = _url;
		baseUrl = _url;
	}

	/**
	 * Stamps the request and clears the error of an earlier call.
	 */
	public void makeRequest() throws IOException, JSONException
	{
		timeStamp = System.currentTimeMillis();
		error = null;
	}

	/**
	 * Null when the request succeeded.
	 */
	public String getErrorMessage()
	{
		return error;
	}

	/**
	 * Posts the JSON body to baseUrl and returns the {"status", "data"} answer. Status 0 is success;
	 * any other status leaves "data" as the error text, as InitRequestContent reads it.
	 */
	protected JSONObject postContent(String body) throws IOException, JSONException
	{
		HashMap<String, List<String>> headers = new HashMap<>();
		headers.put("Content-Type", Collections.singletonList("application/json; charset=utf-8"));
		WebRequest request = new WebRequest(baseUrl, "POST", headers);
		request.setBody(body);
		// A reply that is not a JSON object throws JSONException out of this method and leaves
		// error unset.
		JSONObject result = new JSONObject(request.makeRequest());
		if (!result.has("status"))
			error = "Invalid JSON Parse Content";
		else if (result.getInt("status") != 0)
			error = "Error Code: " + result.getInt("status") + ", Message: " + result.getString("data");
		return result;
	}
}
