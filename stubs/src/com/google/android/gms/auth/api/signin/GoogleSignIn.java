// Stand-in for Google Play services' GoogleSignIn (sign-in needs the Play services app): the
// process's signed-in account, none at first, and the options of the last sign-in intent, whose
// result data names the player who signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class GoogleSignIn
{
	/** Extra of a sign-in result: the name of the player who signed in. */
	public static final String EXTRA_PLAYER_NAME = "playerName";

	static GoogleSignInAccount account;
	static GoogleSignInOptions requested;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient(options);
	}

	/**
	 * Play services keeps the last account across restarts; this stub keeps it in a static field,
	 * which is null in a new process.
	 */
	public static GoogleSignInAccount getLastSignedInAccount(Context context)
	{
		return account;
	}

	/** A result without a player (cancelled) fails; otherwise that player is signed in. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		String name = data == null ? null : data.getStringExtra(EXTRA_PLAYER_NAME);
		if (name == null)
			return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
		account = new GoogleSignInAccount(name, requested.serverClientId == null ? null : UUID.randomUUID().toString());
		return Tasks.forResult(account);
	}
}
