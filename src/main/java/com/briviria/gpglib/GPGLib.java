/*
 * A static wrapper over Google Play Games sign-in, achievements, leaderboards and snapshot saves
 * that reports its results through one IGPGLibListener. configure must run first: it stores the
 * activity, listener and flags, then builds the sign-in client. Silent or interactive sign-in ends
 * in onConnected, which builds the games clients, loads the player id and, after a one-second
 * delay, reports success and loads achievements. onLoginFailed and onDisconnected reset the shared
 * static state. The other methods check the clients or the last signed-in account before acting,
 * and the _isRequestServerAuthCode flag ties the auth code request path through sign-in.
 */
package com.briviria.gpglib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Hashtable;

public class GPGLib{
	private static final String TAG = "GPGLib";
	/**
	 * Request code passed to startActivityForResult when the achievement and leaderboard screens
	 * are launched.
	 */
	private static final int RC_UNUSED = 5001;

	/**
	 * Context for every client, callback and toast; it is set only by configure, which must run
	 * before any other call.
	 */
	private static Activity _activity;
	
	private static GoogleSignInClient _signInClient;
	private static AchievementsClient _achvClient;
	private static LeaderboardsClient _ldrbClient;
	private static SnapshotsClient _saveClient;

	private static IGPGLibListener _listener;
	public static IGPGLibListener getListener() { return _listener; }

	private static boolean mIsAutoLogin;
	private static boolean mIsCloudSaveOn;
	private static boolean mIsServerAuthCodeOn;
	private static boolean mIsDebugLog;

	/**
	 * Achievement state keyed by achievement id, filled by getAchievements and by
	 * submitAchievement for unknown ids, and emptied by onDisconnected.
	 */
	private static Hashtable<String, GPGAchievement> mAchievementList;

	private static String mPlayerId;
	private static String mServerAuthWebClientId;
	/**
	 * Set after a successful achievement load so that later getAchievements calls answer from
	 * mAchievementList instead of reloading.
	 */
	private static boolean _isAchievementGet;
	/**
	 * While set, signIn reopens the sign-in screen even when already signed in, the rebuilt client
	 * asks for a server auth code, and results also go to onRequestAuthCodeResult. It is cleared
	 * once such a result is sent, and on disconnect.
	 */
	private static boolean _isRequestServerAuthCode;
	
	// Configure Google Sign In Client
	private static void configureGoogleSignInClient() {
		GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

		gsoBuilder.requestScopes(Games.SCOPE_GAMES_LITE);
		
		// Snapshot saves need the Drive app folder scope, so it is requested only when cloud save
		// is on.
		if(mIsCloudSaveOn) {
			gsoBuilder.requestScopes(Drive.SCOPE_APPFOLDER);
		}

		// Both the per-request flag and the configured switch must be set, so a client built
		// without a pending request never asks for an auth code; signIn rebuilds the client for
		// that reason.
		if(_isRequestServerAuthCode && mIsServerAuthCodeOn) {
			gsoBuilder.requestServerAuthCode(mServerAuthWebClientId);
		}
		
		_signInClient = GoogleSignIn.getClient(_activity, gsoBuilder.build());
		// A new client means the old player id no longer applies until onConnected loads it again.
		mPlayerId = null;
	}
	
	/**
	 * Debug output is gated by the flag from configure; the Log.w warnings elsewhere are always
	 * written.
	 */
	private static void LogD(final String msg){
		if(mIsDebugLog){
			Log.d(TAG, msg);
		}
	}

	private static void LogI(final String msg){
		if(mIsDebugLog){
			Log.i(TAG, msg);
		}
	}

	/**
	 * The flags are stored before configureGoogleSignInClient because it reads them. The
	 * achievement table is replaced, so calling configure again drops any cached achievements.
	 */
	public static void configure(Activity activity, IGPGLibListener aListener, boolean isDebugLog,
								 boolean isCloudSaveOn, boolean isServerAuthOn, String webClientId){
		_activity = activity;
		_listener = aListener;
		mIsCloudSaveOn = isCloudSaveOn;
		mIsServerAuthCodeOn = isServerAuthOn;
		mServerAuthWebClientId = webClientId;
		mIsDebugLog = isDebugLog;

		_isAchievementGet = false;
		_isRequestServerAuthCode = false;
		mAchievementList = new Hashtable<String, GPGAchievement>();
		
		configureGoogleSignInClient();
	}
	
	public static void signInSilently(final boolean isAutoLogin){
		LogD("signInSilently()");

		// Kept in a static field because the completion callback reads it when the task finishes,
		// not when this call is made.
		mIsAutoLogin = isAutoLogin;
		// onDisconnected drops the sign-in client, so it is rebuilt as signIn does.
		if(_signInClient == null) {
			configureGoogleSignInClient();
		}

		_signInClient.silentSignIn().addOnCompleteListener(_activity, new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
				if(task.isSuccessful()){
					LogD("signInSilently() Result: success");

					GoogleSignInAccount signedInAccount = task.getResult();
					onConnected(signedInAccount);
				}else{
					LogD("signInSilently() Result: failure :"+ task.getException());
					// With auto login a silent failure falls through to the interactive sign-in
					// screen; otherwise state is cleared without any listener call.
					if(mIsAutoLogin){
						signIn();
					}else{
						onDisconnected();
					}
				}
			}
		});
	}
	
	/**
	 * Already signed in with no auth code pending reports success at once without rebuilding the
	 * games clients. In every other case the client is rebuilt so the current scopes and auth code
	 * request apply, and the sign-in screen is launched; this path makes no listener call itself.
	 */
	public static void signIn(){
		if(isSignedIn() && !_isRequestServerAuthCode) {
			getListener().onSignInResult(true,"");
		} else {
			configureGoogleSignInClient();
			GPGLoginActivity.launchGPGLibIntent(_activity, _signInClient.getSignInIntent());
		}
	}
	
	/**
	 * Takes effect on the next signIn, which then rebuilds the client and shows the sign-in
	 * screen.
	 */
	public static void setRequestServerAuthCode() {
		_isRequestServerAuthCode = true;
	}

	public static void signOut(){
		// Signing out while never signed in counts as success and skips the client call.
		if (!isSignedIn()) {
			LogD("signOut() Result: Never Sign In, Success");

			getListener().onSignOutResult(true);
			return;
		}
		// A failed player id load keeps the account but drops the sign-in client.
		if(_signInClient == null) {
			configureGoogleSignInClient();
		}

		_signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>(){
			@Override
			public void onComplete(@NonNull Task<Void> task){
				LogD("signOut() Result: "+ task.isSuccessful());

				getListener().onSignOutResult(task.isSuccessful());
				// State is cleared only on success; after a failed sign-out the listener gets
				// false and the clients stay as they were.
				if(task.isSuccessful()){
					onDisconnected();
				}
			}
		});
	}
	
	public static boolean isSignedIn(){
		// This checks the last signed-in account, not the clients, so it can be true while the
		// clients are still null; the methods that use a client check it too.
		return GoogleSignIn.getLastSignedInAccount(_activity)!=null;
	}

	public static void onConnected(final GoogleSignInAccount account) {
		_achvClient = Games.getAchievementsClient(_activity, account);
		_ldrbClient = Games.getLeaderboardsClient(_activity, account);
		_saveClient = Games.getSnapshotsClient(_activity, account);
		// show game popups over the activity's root view
		Games.getGamesClient(_activity, account).setViewForPopups(_activity.getWindow().getDecorView().getRootView());

		// The player id is fetched before any success is reported, so getPlayerId returns null
		// until this task completes.
		Games.getPlayersClient(_activity, account).getCurrentPlayerId()
				.addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(@NonNull Task<String> task) {
					if (task.isSuccessful()) {
						mPlayerId = task.getResult();
						// The Handler is bound to the looper of the thread running this completion
						// callback, and the report runs 1000 ms later on that looper.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// With an auth code pending, the sign-in result is sent first and
								// then the auth code from this account; the flag is cleared so
								// later sign-ins take the plain path.
								if(_isRequestServerAuthCode) {
									_isRequestServerAuthCode = false;
									getListener().onSignInResult(true, "Connected");
									getListener().onRequestAuthCodeResult(true, account.getServerAuthCode());
								} else {
									getListener().onSignInResult(true, "Connected");
								}
								// Achievements load only after sign-in is reported, so
								// onGetAchievementResult always follows onSignInResult on this
								// path.
								getAchievements();
							}
						}, 1000);
					} else {
						Log.w(TAG, "Load Player Id Fail!");
						getListener().onSignInResult(false, "Get Player Id Fail!");
						// A failed player id load fails both a pending auth code request and the
						// sign-in itself.
						if(_isRequestServerAuthCode) {
							_isRequestServerAuthCode = false;
							getListener().onRequestAuthCodeResult(false, "Get Player Id Fail!");
						}
						onDisconnected();
					}
				}
			});
	}

	/**
	 * A failure during an auth code request sends only onRequestAuthCodeResult and leaves the
	 * current session in place; a plain sign-in failure reports false and clears all state.
	 */
	public static void onLoginFailed(final String message) {
		if(_isRequestServerAuthCode) {
			_isRequestServerAuthCode = false;
			getListener().onRequestAuthCodeResult(false, "SignInFail: "+message);
		} else {
			getListener().onSignInResult(false,message);
			onDisconnected();
		}
	}
	
	public static void onDisconnected(){
		_achvClient = null;
		_ldrbClient = null;
		_saveClient = null;
		// The sign-in client is dropped too, so signIn, signInSilently and signOut rebuild it
		// through configureGoogleSignInClient.
		_signInClient = null;

		_isAchievementGet = false;
		_isRequestServerAuthCode = false;

		// mAchievementList is created by configure, so this step needs configure to have run.
		mAchievementList.clear();

		mPlayerId = null;
	}

	/**
	 * Results go to onGetAchievementResult as AchievementString entries joined by commas. For
	 * example, three achievements give "a,b,c", with no trailing comma and an empty string when
	 * there are none.
	 */
	public static void getAchievements() {
		if(!isSignedIn() || _achvClient == null) {
			LogI("SignIn Required!");
			return;
		}
		final StringBuilder strBuilder = new StringBuilder();
		if (!_isAchievementGet) {
			// load(true) forces a fresh fetch from the server instead of using locally cached
			// data.
			_achvClient.load(true).addOnCompleteListener(
				new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
					@Override
					public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
						if (task.isSuccessful()) {
							_isAchievementGet = true;
							AchievementBuffer achivBuffer = task.getResult().get();
							for(int i=0;i<achivBuffer.getCount();i++){
								GPGAchievement tempAchiv = new GPGAchievement(achivBuffer.get(i));
								mAchievementList.put(achivBuffer.get(i).getAchievementId(),tempAchiv);
								strBuilder.append(tempAchiv.AchievementString(achivBuffer.get(i).getAchievementId()));
								// A comma is added after every entry except the last, so for a
								// count of 3 commas follow entries 0 and 1.
								if(i<achivBuffer.getCount()-1){
									strBuilder.append(',');
								}
							}
							// The buffer is released only after every entry has been read into
							// mAchievementList.
							achivBuffer.release();
							getListener().onGetAchievementResult(strBuilder.toString());
						} else {
							// On failure the listener is not called and _isAchievementGet stays
							// false, so the next call tries the load again.
							Log.w(TAG,"Load Achievements Fail!");
						}
					}
				}
			);
		} else {
			// The counter decides where the commas go because a keySet loop has no index.
			// Hashtable order is not load order, so entries may come back in a different order and
			// also include ids added by submitAchievement.
			int counter = 0;
			for(String key:mAchievementList.keySet()) {
				strBuilder.append(mAchievementList.get(key).AchievementString(key));
				counter++;
				if(counter<mAchievementList.size()){
					strBuilder.append(',');
				}
			}
			getListener().onGetAchievementResult(strBuilder.toString());
		}
	}

	public static String getPlayerId() {
		if(!isSignedIn()) {
			LogI("SignIn Required!");
			return null;
		}
		// This can still be null while signed in, either before the id load finishes or after it
		// fails.
		return mPlayerId;
	}

	public static String getPlayerName() {
		if(!isSignedIn()) {
			LogI("SignIn Required!");
			return null;
		}
		return GoogleSignIn.getLastSignedInAccount(_activity).getDisplayName();
	}

	/**
	 * Nothing is sent unless setPercentage returns true. Standard achievements are unlocked; the
	 * others get the step count from CurrentStep. An id that was never loaded is stored as a
	 * default GPGAchievement first, and no listener call follows either way.
	 */
	public static void submitAchievement(String achvID, float percentage) {
		if(_achvClient==null) {
			LogI("SignIn required!");
		} else {
			if(!mAchievementList.containsKey(achvID)) {
				LogD("Achievement Not loaded, creating the new one and treat it as Standard Achievement: "+achvID);
				mAchievementList.put(achvID,new GPGAchievement());
			}
			GPGAchievement achievement = mAchievementList.get(achvID);
			if(achievement.setPercentage(percentage)) {
				if(achievement.IsStandardType()) {
					_achvClient.unlock(achvID);
				} else {
					_achvClient.setSteps(achvID, achievement.CurrentStep());
				}
			}
		}
	}

	public static void submitScore(String _ldrbId, long _score){
		if(_ldrbClient==null) {
			LogI("SignIn required!");
		} else {
			// The score is sent without a completion listener, so the caller gets no result.
			_ldrbClient.submitScore(_ldrbId, _score);
		}
	}

	public static void showAchievement(){
		if(_achvClient==null) {
			LogI("SignIn required!");
		} else {
			// The intent is fetched asynchronously; if fetching fails, the error text is shown in
			// a short toast instead of the screen.
			_achvClient.getAchievementsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) { _activity.startActivityForResult(intent, RC_UNUSED);	}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Toast toast = Toast.makeText(_activity,e.getLocalizedMessage(),Toast.LENGTH_SHORT);
							toast.show();
						}
					});
		}
	}

	public static void showLeaderboard() {
		if(_ldrbClient==null) {
			LogI("SignIn required!");
		} else {
			_ldrbClient.getAllLeaderboardsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) { _activity.startActivityForResult(intent, RC_UNUSED); }
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Toast toast = Toast.makeText(_activity,e.getLocalizedMessage(),Toast.LENGTH_SHORT);
							toast.show();
						}
					});
		}
	}

	/**
	 * Opens one leaderboard by id instead of the list of all leaderboards.
	 */
	public static void showLeaderboard(String _ldrbId) {
		if(_ldrbClient==null) {
			LogI("SignIn required!");
		} else {
			_ldrbClient.getLeaderboardIntent(_ldrbId)
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) { _activity.startActivityForResult(intent, RC_UNUSED); }
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Toast toast = Toast.makeText(_activity,e.getLocalizedMessage(),Toast.LENGTH_SHORT);
							toast.show();
						}
					});
		}
	}
	
	/**
	 * The checks run in order: signed in, auth code enabled, then a non-empty web client id. A
	 * code already on the account is returned at once. Otherwise the flag is set before signIn, so
	 * signIn skips its early success and opens the sign-in screen with a code requested;
	 * onConnected or onLoginFailed then delivers the result.
	 */
	public static void getServerAuthCode() {
		if(!isSignedIn()) {
			LogI("SignIn required!");
			getListener().onRequestAuthCodeResult(false, "SignInRequired");
		} else if(!mIsServerAuthCodeOn) {
			LogI("AuthCode is not On!");
			getListener().onRequestAuthCodeResult(false, "AuthCodeNotOn!");
		} else if(mServerAuthWebClientId==null || mServerAuthWebClientId.isEmpty()) {
			LogI("Web ID Required!");
			getListener().onRequestAuthCodeResult(false, "WebIdRequired!");
		} else {
			if(GoogleSignIn.getLastSignedInAccount(_activity).getServerAuthCode()!=null) {
				getListener().onRequestAuthCodeResult(true, GoogleSignIn.getLastSignedInAccount(_activity).getServerAuthCode());
			} else {
				_isRequestServerAuthCode = true;
				signIn();
			}
		}
	}

	public static void readData(final String saveFileName) {
		if(!isSignedIn() || _saveClient == null) {
			LogI("SignIn required!");
			getListener().onReadDataResult(false, "SignInRequired");
		} else if(!mIsCloudSaveOn) {
			LogI("Cloud Save is disabled!");
			getListener().onReadDataResult(false, "CloudSaveDisabled");
		} else {
			// Opening with createIfNotFound set to true creates a missing save instead of failing,
			// and conflicts are resolved by keeping the most recently modified version.
			_saveClient.open(saveFileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
				@Override
				public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
					if(!task.isSuccessful()) {
						LogD("File Failed Opened for :"+ task.getException().getLocalizedMessage());
						getListener().onReadDataResult(false,task.getException().getLocalizedMessage());
					} else {
						try {
							Snapshot snapshot = task.getResult().getData();
							// The bytes are decoded with the platform default charset, the same
							// one writeData uses in getBytes.
							String _data = new String(snapshot.getSnapshotContents().readFully());
							// Nothing was changed: close it so later opens of the same save are not blocked.
							_saveClient.discardAndClose(snapshot);
							getListener().onReadDataResult(true,_data);
						} catch (Exception e) {
							LogD("readData Fail :"+e.getLocalizedMessage());
							getListener().onReadDataResult(false,"readData Fail: "+e.getLocalizedMessage());
						}
					}
				}
			});
		}
	}

	public static void writeData(final String saveFileName, final String data) {
		if(!isSignedIn() || _saveClient == null) {
			LogI("SignIn required!");
			getListener().onWriteDataResult(false, "SignInRequired");
		} else if(!mIsCloudSaveOn) {
			LogI("Cloud Save is disabled!");
			getListener().onWriteDataResult(false, "CloudSaveDisabled");
		} else {
			// Writing takes two async steps, open and then commitAndClose, and the listener is
			// called once, after whichever step ends the chain.
			_saveClient.open(saveFileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
				@Override
				public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
					if(!task.isSuccessful()) {
						LogD("writeData openFile Fail :" + task.getException().getLocalizedMessage());
						getListener().onWriteDataResult(false, task.getException().getLocalizedMessage());
					} else {
						Snapshot snapshot;
						try {
							snapshot = task.getResult().getData();
						} catch (Exception e) {
							LogD("writeData openFile Fail :"+e.getLocalizedMessage());
							getListener().onWriteDataResult(false,"openFile Fail: "+e.getLocalizedMessage());
							return;
						}
						// The snapshot contents are replaced with the given string's bytes,
						// encoded with the default charset, before the commit.
						snapshot.getSnapshotContents().writeBytes(data.getBytes());
						SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
								.setDescription("")
								.build();
						_saveClient.commitAndClose(snapshot, metadataChange)
								.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
									@Override
									public void onComplete(@NonNull Task<SnapshotMetadata> task) {
										if(!task.isSuccessful()) {
											getListener().onWriteDataResult(false,task.getException().getLocalizedMessage());
										} else {
											// The success message carries the save name, not the
											// data written.
											getListener().onWriteDataResult(true, saveFileName+" save success!");
										}
									}
								});
					}
				}
			});
		}
	}
}
