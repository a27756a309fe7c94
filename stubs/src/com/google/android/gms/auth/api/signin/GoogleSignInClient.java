// Stand-in for Google Play services' GoogleSignInClient: signs in and out the account GoogleSignIn
// keeps.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options)
	{
		this.options = options;
	}

	/** Succeeds only while an account is signed in. */
	public Task<GoogleSignInAccount> silentSignIn()
	{
		// Unlike Play services, which can sign a user who allowed it before back in without any
		// screen, this stub never signs anyone in anew.
		GoogleSignInAccount account = GoogleSignIn.account;
		return account != null ? Tasks.forResult(account)
				: Tasks.<GoogleSignInAccount>forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
	}

	public Intent getSignInIntent()
	{
		GoogleSignIn.requested = options;
		return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
	}

	public Task<Void> signOut()
	{
		GoogleSignIn.account = null;
		return Tasks.forResult(null);
	}
}
