// Stand-in for Google Play Games' GamesClient: no popups are shown here.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient
{
	/**
	 * The body is empty here; Play Games shows its popups over this view.
	 */
	public void setViewForPopups(View view)
	{
	}
}
