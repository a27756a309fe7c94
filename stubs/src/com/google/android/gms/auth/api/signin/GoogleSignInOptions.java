// Stand-in for Google Play services' GoogleSignInOptions: the scopes a sign-in asks for and the
// web client id a server auth code is asked for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions
{
	/**
	 * The real DEFAULT_GAMES_SIGN_IN already asks for the games scope; here its scope set is
	 * empty.
	 */
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new HashSet<Scope>(), null);

	final Set<Scope> scopes;
	final String serverClientId;

	GoogleSignInOptions(Set<Scope> scopes, String serverClientId)
	{
		this.scopes = scopes;
		this.serverClientId = serverClientId;
	}

	public static final class Builder
	{
		private final Set<Scope> scopes;
		private String serverClientId;

		public Builder(GoogleSignInOptions options)
		{
			scopes = new HashSet<Scope>(options.scopes);
			serverClientId = options.serverClientId;
		}

		public Builder requestScopes(Scope scope)
		{
			scopes.add(scope);
			return this;
		}

		public Builder requestServerAuthCode(String serverClientId)
		{
			this.serverClientId = serverClientId;
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions(scopes, serverClientId);
		}
	}
}
