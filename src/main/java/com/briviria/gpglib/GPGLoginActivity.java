/*
 * Hosts the sign-in screen for GPGLib. launchGPGLibIntent wraps the sign-in intent in an extra and
 * starts this activity. onCreate starts that intent for a result once, and onActivityResult passes
 * either the account or the error message to GPGLib and then closes.
 */
package com.briviria.gpglib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/**
 * Runs the interactive sign-in for GPGLib: starts the sign-in intent for a result, hands the
 * outcome to GPGLib.onConnected or GPGLib.onLoginFailed, then finishes.
 */
public class GPGLoginActivity extends Activity {
	private static final String EXTRA_SIGN_IN_INTENT = "signInIntent";
	private static final int RC_SIGN_IN = 9001;

	public static void launchGPGLibIntent(Activity activity, Intent signInIntent) {
		activity.startActivity(new Intent(activity, GPGLoginActivity.class).putExtra(EXTRA_SIGN_IN_INTENT, signInIntent));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity is still waiting for the first request's result.
		if(savedInstanceState == null) {
			startActivityForResult((Intent) getIntent().getParcelableExtra(EXTRA_SIGN_IN_INTENT), RC_SIGN_IN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result data alone tells the outcome; a cancelled sign-in comes without an account.
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		if(task.isSuccessful()) {
			GPGLib.onConnected(task.getResult());
		} else {
			// Only the exception's message is passed on; after a cancelled login GPGLibTest
			// expects the sign-in result "in false 16: ".
			GPGLib.onLoginFailed(task.getException().getMessage());
		}
		// Both branches finish, and the tests check isFinishing right after delivering the result.
		finish();
	}
}
