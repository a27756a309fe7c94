// Stand-in for Google Play Games' LeaderboardsClient: each leaderboard's submitted scores, kept in
// the process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient
{
	private static final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

	/** The scores submitted to a leaderboard, oldest first. */
	public static List<Long> getScores(String leaderboardId)
	{
		return scores.get(leaderboardId);
	}

	/**
	 * Play Games keeps only a player's best score; this stub adds every score it is sent, oldest
	 * first.
	 */
	public void submitScore(String leaderboardId, long score)
	{
		if (!scores.containsKey(leaderboardId))
			scores.put(leaderboardId, new ArrayList<Long>());
		scores.get(leaderboardId).add(score);
	}

	public Task<Intent> getAllLeaderboardsIntent()
	{
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId)
	{
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
	}
}
