/*
 * Relaunches the app's own launch activity, copying the tapped notification's "key" string extra,
 * then finishes so it leaves no screen of its own.
 */
package com.briviria.plugins.xplore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tapped notification (see NativeReceiver): starts the game's launch activity with
 * the notification's "key" extra, then finishes.
 */
public class NativeNotification extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		launch.putExtra("key", getIntent().getStringExtra("key"));
		startActivity(launch);
		finish();
	}
}
