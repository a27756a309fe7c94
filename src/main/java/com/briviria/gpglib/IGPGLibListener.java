/*
 * Callbacks GPGLib uses to report each operation's outcome: the boolean says whether it succeeded,
 * and the string carries either the data or the failure message.
 */
package com.briviria.gpglib;

/**
 * GPGLib's results, implemented by Unity and handed in through GPGLib.configure.
 */
public interface IGPGLibListener {
	void onSignInResult(boolean isSuccess, String message);
	void onSignOutResult(boolean isSuccess);
	void onRequestAuthCodeResult(boolean isSuccess, String authCodeOrMessage);
	/** Entries "id,percentage,unlocked,time", comma-joined. */
	void onGetAchievementResult(String achievements);
	void onReadDataResult(boolean isSuccess, String dataOrMessage);
	void onWriteDataResult(boolean isSuccess, String message);
}
