// Stand-in for Google Play Games' Achievement: one achievement as loaded.
package com.google.android.gms.games.achievement;

public class Achievement
{
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String id;
	private final int currentSteps;
	private final int totalSteps;
	private final boolean unlocked;
	private final long lastUpdatedTimestamp;

	/** Standard for 0 total steps, else incremental. */
	public Achievement(String id, int currentSteps, int totalSteps, boolean unlocked, long lastUpdatedTimestamp)
	{
		this.id = id;
		this.currentSteps = currentSteps;
		this.totalSteps = totalSteps;
		this.unlocked = unlocked;
		this.lastUpdatedTimestamp = lastUpdatedTimestamp;
	}

	public String getAchievementId()
	{
		return id;
	}

	public int getType()
	{
		// The type is inferred from whether total steps is zero, whereas the library's Achievement
		// reports the type it was defined with.
		return totalSteps == 0 ? TYPE_STANDARD : TYPE_INCREMENTAL;
	}

	public int getState()
	{
		// Only unlocked or revealed comes back here; the library can also report a hidden state,
		// which this stub never gives.
		return unlocked ? STATE_UNLOCKED : STATE_REVEALED;
	}

	public int getCurrentSteps()
	{
		return currentSteps;
	}

	public int getTotalSteps()
	{
		return totalSteps;
	}

	public long getLastUpdatedTimestamp()
	{
		return lastUpdatedTimestamp;
	}
}
