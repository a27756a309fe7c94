/*
 * Stand-in for the promo server, which is not rebuilt here: a plain HTTP server on 127.0.0.1 that
 * answers the paths SdkProperties builds (v1/init, v1/interstitial, v1/moregame, v1/tracking) in the
 * {"status": 0, "data": ...} form from the content files in stubs/server/content, serves the images
 * there under /images/, and keeps every request body it receives. A bad request gets a non-zero
 * status with a message. "{base}" in the content stands for this server's address.
 */
package promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromoServer
{
    private static final File CONTENT = new File("stubs/server/content");

    private final HttpServer server;
    private final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public PromoServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/", this::answer);
        server.createContext("/images/", this::image);
        server.start();
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the SDK at this server through its apcp.server.url setting. */
    public PromoServer useForSdk()
    {
        System.setProperty("apcp.server.url", baseUrl());
        return this;
    }

    /** The bodies received on v1/{path}, oldest first. */
    public List<JSONObject> received(String path) throws JSONException
    {
        List<JSONObject> bodies = new ArrayList<>();
        synchronized (received)
        {
            for (String[] request : received)
                if (request[0].equals(path))
                    bodies.add(new JSONObject(request[1]));
        }
        return bodies;
    }

    public void stop()
    {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring("/v1/".length());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        received.add(new String[] {path, body});
        JSONObject answer = new JSONObject();
        try
        {
            try
            {
                JSONObject request = new JSONObject(body);
                Object data = path.equals("init") ? init(request) : sessionRequest(path, request);
                if (data == null)
                {
                    send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer.put("status", 0).put("data", data);
            } catch (RequestException e)
            {
                answer.put("status", e.status).put("data", e.getMessage());
            } catch (JSONException e)
            {
                answer.put("status", 1).put("data", "Bad request: " + e.getMessage());
            }
        } catch (JSONException e)
        {
            throw new IOException(e);
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object init(JSONObject request) throws JSONException, IOException
    {
        JSONObject config = new JSONObject(content("init.json"));
        String gameId = request.optString("gameId");
        JSONArray games = config.getJSONArray("games");
        boolean known = false;
        for (int i = 0; i < games.length(); i++)
            known |= games.getString(i).equals(gameId);
        if (!known)
            throw new RequestException(2, "Unknown game id: " + gameId);
        String token = UUID.randomUUID().toString();
        sessions.add(token);
        return new JSONObject().put("sessionToken", token).put("specialLocations", config.getJSONArray("specialLocations"));
    }

    private Object sessionRequest(String path, JSONObject request) throws JSONException, IOException
    {
        if (!sessions.contains(request.optString("sessionToken")))
            throw new RequestException(3, "Invalid session token");
        switch (path)
        {
            case "interstitial":
                String key = request.getString("locationKey");
                File file = new File(CONTENT, "interstitial/" + (key.equals("*") ? "default" : key) + ".json");
                if (!file.isFile())
                    throw new RequestException(4, "No interstitial for location: " + key);
                return new JSONObject(content("interstitial/" + file.getName()));
            case "moregame":
                return new JSONObject().put("html", content("moregame.html"));
            case "tracking":
                return "ok";
            default:
                return null;
        }
    }

    private void image(HttpExchange exchange) throws IOException
    {
        readAll(exchange.getRequestBody());
        File file = new File(CONTENT, "images/" + new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile())
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        else
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private String content(String name) throws IOException
    {
        return new String(Files.readAllBytes(new File(CONTENT, name).toPath()), StandardCharsets.UTF_8).replace("{base}", baseUrl());
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException
    {
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
        in.close();
        return out.toByteArray();
    }

    private static final class RequestException extends JSONException
    {
        final int status;

        RequestException(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }
}
