// Stand-in for the Google Drive API's Drive (not served): the app folder scope cloud saves ask for.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive
{
	public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
