package com.briviria.apcp.request;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One blocking HTTP request; call it off the UI thread.
 */
public class WebRequest
{
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    private final String _url;
    private final String _method;
    private final Map<String, List<String>> _headers;
    private String _body;

    public WebRequest(String url, String method, Map<String, List<String>> headers)
    {
        _url = url;
        _method = method;
        _headers = headers;
    }

    public void setBody(String body)
    {
        _body = body;
    }

    /**
     * Returns the response text; a status outside 2xx throws IOException.
     */
    public String makeRequest() throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
        try
        {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(_method);
            if (_headers != null)
            {
                for (Map.Entry<String, List<String>> header : _headers.entrySet())
                    for (String value : header.getValue())
                        connection.addRequestProperty(header.getKey(), value);
            }
            if (_body != null)
            {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(_body.getBytes("UTF-8"));
                out.close();
            }

            int code = connection.getResponseCode();
            DeviceLog.debug(_method + " " + _url + " -> " + code);
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code + " from " + _url);

            return new String(Utilities.readAll(connection.getInputStream()), "UTF-8");
        } finally
        {
            connection.disconnect();
        }
    }
}
