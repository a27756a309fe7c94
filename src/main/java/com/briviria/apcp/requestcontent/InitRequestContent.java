/*
 * Sends the init POST with a JSON body from RequestContentCreator and reads the server's reply. On
 * status 0 it keeps the session token in this object and passes the special-location names to
 * ClientProperties. Other replies leave a message in the inherited error field, while a reply that
 * is not JSON at all throws JSONException to the caller.
 */
package com.briviria.apcp.requestcontent;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.request.WebRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitRequestContent extends RequestContent
{
	protected String sessionToken = null;
	public String getSessionToken()
	{
		return sessionToken;
	}

	
	public InitRequestContent(String _url)
	{
		super(_url);
	}

	@Override
	public void makeRequest() throws IOException, JSONException
	{
		// Base setup runs first; the request below uses the inherited baseUrl and timeStamp.
		super.makeRequest();
		
		DeviceLog.debug("initializing with: " + url);
       
        List<String> headerContent = new ArrayList<String>();
        headerContent.add("application/json; charset=utf-8");
        HashMap<String,List<String>> headers = new HashMap<>();
        headers.put("Content-Type", headerContent);

        WebRequest request = new WebRequest(baseUrl,"POST",headers);
        request.setBody(RequestContentCreator.getInitContent(timeStamp));
        String data = request.makeRequest();
		JSONObject result = new JSONObject(data);
		if(result.has("status"))
		{
			// Only status 0 counts as success; for any other code the data field is read as a
			// plain message string.
			if(result.getInt("status")==0)
			{
				try {
					// If the locations array is missing or malformed, the token may already be set
					// while error is also filled, and ClientProperties keeps its previous list.
					sessionToken = result.getJSONObject("data").getString("sessionToken");
					List<String> spLocations = new ArrayList<String>();
					JSONArray locations = result.getJSONObject("data").getJSONArray("specialLocations");

					// Each element is read as a string, keeping the server's order.
					for (int i = 0; i < locations.length(); i++) {

						spLocations.add(locations.getString(i));
					}
					ClientProperties.setSpecialLocations(spLocations);

				}catch (Exception e){
					error="sessionToken Paring Error: " + e.getMessage();
				}

			}
			else
				error="Error Code: " + result.getInt("status") + ", Message: " + result.getString("data");

		}else
			error="Invalid JSON Parse Content";

	}
}
