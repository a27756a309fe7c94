// Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity is not rebuilt here): the game's
// activity, and UnitySendMessage keeping and logging what Unity would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
	public static Activity currentActivity;

	/** What Unity received, in order, each as "gameObject.method(message)". */
	public static final List<String> received = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		String m = gameObject + "." + method + "(" + message + ")";
		Log.d("Unity", m);
		received.add(m);
	}
}
