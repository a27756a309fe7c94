// Stand-in for Google Play services' GoogleSignInAccount: a signed-in player, with the server auth
// code when the sign-in asked for one.
package com.google.android.gms.auth.api.signin;

import java.util.UUID;

public class GoogleSignInAccount
{
	private final String id;
	private final String displayName;
	private final String serverAuthCode;

	GoogleSignInAccount(String displayName, String serverAuthCode)
	{
		// Here the id comes from the display name, unlike the real Google account id.
		id = UUID.nameUUIDFromBytes(displayName.getBytes()).toString();
		this.displayName = displayName;
		this.serverAuthCode = serverAuthCode;
	}

	public String getId()
	{
		return id;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getServerAuthCode()
	{
		return serverAuthCode;
	}
}
