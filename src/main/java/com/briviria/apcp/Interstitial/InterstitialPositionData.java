package com.briviria.apcp.Interstitial;

import android.graphics.Point;
import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sizes and offsets of an interstitial's parts, in frame-image pixels, for one orientation. The JSON
 * holds each size as {"width", "height"} and each offset as {"x", "y"}, e.g.
 * {"frameSize": {"width": 640, "height": 960}, "frameOffset": {"x": 0, "y": 0}, ...}.
 */
public class InterstitialPositionData {
    public Rect frameSize;
    public Rect frameBtnSize;
    public Rect closeSize;
    public Rect contentSize;

    public Point frameOffset;
    public Point frameBtnOffset;
    public Point closeOffset;
    public Point contentOffset;

    public static InterstitialPositionData initWithJSonObject(JSONObject json) throws JSONException {
        InterstitialPositionData data = new InterstitialPositionData();
        data.frameSize = size(json, "frameSize");
        data.frameBtnSize = size(json, "frameBtnSize");
        data.closeSize = size(json, "closeSize");
        data.contentSize = size(json, "contentSize");
        data.frameOffset = offset(json, "frameOffset");
        data.frameBtnOffset = offset(json, "frameBtnOffset");
        data.closeOffset = offset(json, "closeOffset");
        data.contentOffset = offset(json, "contentOffset");
        return data;
    }

    private static Rect size(JSONObject json, String name) throws JSONException {
        JSONObject size = json.getJSONObject(name);
        return new Rect(0, 0, size.getInt("width"), size.getInt("height"));
    }

    private static Point offset(JSONObject json, String name) throws JSONException {
        JSONObject offset = json.getJSONObject(name);
        return new Point(offset.getInt("x"), offset.getInt("y"));
    }
}
