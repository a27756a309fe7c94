/*
 * Robolectric tests of GPGLib's sign-in, sign-out, achievements, leaderboards, server auth codes
 * and cloud save, with listener results collected into got as short strings. login plays the
 * sign-in screen that GPGLoginActivity starts, answering with a player name or with no data. idle
 * runs the main looper for two simulated seconds so that queued tasks complete.
 */
package com.briviria.gpglib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPGLibTest {
	private final List<String> got = new ArrayList<String>();
	/** The last achievements string, without its times. */
	private String achievements;
	private Activity game;

	private final IGPGLibListener listener = new IGPGLibListener() {
		public void onSignInResult(boolean ok, String m) { got.add("in " + ok + " " + m); }
		public void onSignOutResult(boolean ok) { got.add("out " + ok); }
		public void onRequestAuthCodeResult(boolean ok, String m) { got.add("code " + ok + " " + m); }
		// The regex removes each entry's trailing time field and leaves the entries
		// space-separated. For example, "std,0.0,false,123,inc,50.0,false,456" becomes
		// "std,0.0,false inc,50.0,false".
		public void onGetAchievementResult(String a) { achievements = a.replaceAll(",[\\d ]+(,|$)", " ").trim(); }
		public void onReadDataResult(boolean ok, String m) { got.add("read " + ok + " " + m); }
		public void onWriteDataResult(boolean ok, String m) { got.add("write " + ok + " " + m); }
	};

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The stand-in's account outlives a test: sign it out, then configure as Unity does.
		configure(true, true, "web");
		GPGLib.signOut();
		idle();
		// The second configure follows the sign-out, which can drop the sign-in client, so that
		// each test starts with fresh clients.
		configure(true, true, "web");
		// Clearing removes the set-up sign-out result, so each test's list starts empty.
		got.clear();
	}

	private void configure(boolean cloudSave, boolean authCode, String webClientId) {
		GPGLib.configure(game, listener, true, cloudSave, authCode, webClientId);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Plays the sign-in screen GPGLoginActivity starts: the player signs in, or cancels (null). */
	private void login(String player) {
		idle();
		// The game has started GPGLoginActivity; only create runs here, because onCreate is where
		// the sign-in is started for a result.
		GPGLoginActivity login = Robolectric.buildActivity(GPGLoginActivity.class, shadowOf(game).getNextStartedActivity()).create().get();
		IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
		// RESULT_OK with no data still ends as a failed sign-in, because GPGLoginActivity reads
		// only the data.
		shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, player == null ? null : new Intent().putExtra(GoogleSignIn.EXTRA_PLAYER_NAME, player));
		assertTrue(login.isFinishing());
		idle();
	}

	@Test
	public void signInAndOut() {
		GPGLib.signInSilently(true); // no account: auto-login falls back to the sign-in screen
		login(null);
		configure(true, true, "web");
		GPGLib.signInSilently(false); // no account: nothing heard
		idle();
		GPGLib.signIn();
		login("Ann");
		assertEquals("Ann", GPGLib.getPlayerName());
		assertNotNull(GPGLib.getPlayerId());
		configure(true, true, "web");
		GPGLib.signInSilently(false);
		idle();
		GPGLib.signOut();
		idle();
		assertFalse(GPGLib.isSignedIn());
		// The cancelled login gives "16: ", the silent attempt with no account gives nothing, and
		// the silent attempt after signing in reports Connected again.
		assertEquals(Arrays.asList("in false 16: ", "in true Connected", "in true Connected", "out true"), got);
	}

	@Test
	public void callsWhileTheClientsAreGone() {
		GPGLib.signIn();
		login("Ann");
		GPGLib.signOut();
		idle();
		GPGLib.signInSilently(true); // the sign-out dropped the sign-in client
		login("Bob");
		// As after a failed player id load, or on a start before onConnected: an account, no clients.
		GPGLib.onDisconnected();
		achievements = null;
		// Without clients, getAchievements reports nothing, while readData and writeData report
		// SignInRequired.
		GPGLib.getAchievements();
		GPGLib.readData("slot");
		GPGLib.writeData("slot", "x");
		GPGLib.signOut();
		idle();
		assertNull(achievements);
		assertFalse(GPGLib.isSignedIn());
		assertEquals(Arrays.asList("in true Connected", "out true", "in true Connected",
				"read false SignInRequired", "write false SignInRequired", "out true"), got);
	}

	@Test
	public void achievements() {
		AchievementsClient.declare("std", 0);
		AchievementsClient.declare("inc", 4);
		GPGLib.signIn();
		login("Ann"); // signing in loads them
		assertEquals("std,0.0,false inc,0.0,false", achievements);
		achievements = null;
		GPGLib.getAchievements(); // from the loaded list
		assertEquals("std,0.0,false inc,0.0,false", achievements);

		GPGLib.submitAchievement("std", 50); // a standard one: nothing sent below 100
		GPGLib.submitAchievement("inc", 50);
		GPGLib.submitAchievement("inc", 25); // lower: nothing sent
		// reload reconfigures and reads the achievements again, so these strings show what
		// actually reached the achievements client.
		assertEquals("std,0.0,false inc,50.0,false", reload());
		GPGLib.submitAchievement("std", 100);
		assertEquals("std,100.0,true inc,50.0,false", reload());
		GPGLib.submitAchievement("inc", 100); // an unlocked incremental one loads with no steps
		assertEquals("std,100.0,true inc,100.0,true", reload());
	}

	private String reload() {
		configure(true, true, "web");
		GPGLib.getAchievements();
		idle();
		return achievements;
	}

	@Test
	public void leaderboards() {
		GPGLib.signIn();
		login("Ann");
		GPGLib.submitScore("lb", 42);
		// The score reached the leaderboard client at once.
		assertEquals(Arrays.asList(42L), LeaderboardsClient.getScores("lb"));
		GPGLib.showAchievement();
		GPGLib.showLeaderboard();
		GPGLib.showLeaderboard("lb");
		idle();
		for (String shown : new String[] {"LEADERBOARD", "LEADERBOARDS", "ACHIEVEMENTS"}) { // latest first
			IntentForResult r = shadowOf(game).getNextStartedActivityForResult();
			assertEquals("com.google.android.gms.games.SHOW_" + shown, r.intent.getAction());
			// Every games screen is started for a result with the same request code.
			assertEquals(5001, r.requestCode);
		}
	}

	@Test
	public void serverAuthCode() {
		// Before any sign-in, the code request fails with SignInRequired.
		GPGLib.getServerAuthCode();
		GPGLib.signIn();
		login("Ann");
		configure(true, false, "web");
		GPGLib.getServerAuthCode();
		configure(true, true, "");
		GPGLib.getServerAuthCode();
		configure(true, true, "web");
		GPGLib.getServerAuthCode(); // none on the account: signs in again asking for one
		login("Ann");
		GPGLib.getServerAuthCode(); // now on the account
		// The code reported after signing in again and the one from the next call must be the same
		// string.
		String code = got.get(5);
		// A code is 36 characters of hex digits and dashes.
		assertTrue(code, code.matches("code true [-0-9a-f]{36}"));
		assertEquals(Arrays.asList("code false SignInRequired", "in true Connected", "code false AuthCodeNotOn!",
				"code false WebIdRequired!", "in true Connected", code, code), got);
	}

	@Test
	public void cloudSave() {
		GPGLib.signIn();
		login("Ann");
		GPGLib.writeData("slot", "level 3");
		idle();
		GPGLib.readData("slot");
		idle();
		// With cloud save off, both the write and the read report CloudSaveDisabled without the
		// looper being idled.
		configure(false, true, "web");
		GPGLib.writeData("slot", "x");
		GPGLib.readData("slot");
		assertEquals(Arrays.asList("in true Connected", "write true slot save success!", "read true level 3",
				"write false CloudSaveDisabled", "read false CloudSaveDisabled"), got);
	}
}
