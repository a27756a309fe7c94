// Stand-in for Google Play Games' AchievementsClient: the achievements the game declares, kept in
// the process; unlock and setSteps change what load gives next.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient
{
	private static final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();

	/** Declares an achievement, locked and never updated: standard for 0 total steps, else incremental. */
	public static void declare(String id, int totalSteps)
	{
		achievements.put(id, new Achievement(id, 0, totalSteps, false, 0));
	}

	/**
	 * forceReload is ignored: this stub always answers from the map in the process, where Play
	 * Games would load from its servers.
	 */
	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
	{
		return Tasks.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(new ArrayList<Achievement>(achievements.values()))));
	}

	public void unlock(String id)
	{
		setSteps(id, Integer.MAX_VALUE);
	}

	/** Steps only go up, to the total, which unlocks; undeclared or unlocked ones stay as they are. */
	public void setSteps(String id, int numSteps)
	{
		Achievement a = achievements.get(id);
		if (a == null || a.getState() == Achievement.STATE_UNLOCKED || numSteps <= a.getCurrentSteps())
			return;
		int steps = Math.min(numSteps, a.getTotalSteps());
		achievements.put(id, new Achievement(id, steps, a.getTotalSteps(), steps == a.getTotalSteps(), System.currentTimeMillis()));
	}

	public Task<Intent> getAchievementsIntent()
	{
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
	}
}
