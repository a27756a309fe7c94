/*
 * Holds SDK-wide constants and switches: the initialized flag, the SDK version, the server base
 * URL and the endpoint URLs built from it, and the consent dialog. setTestServer chooses the base
 * URL, lets a system property override it and appends the API version segment. Each URL getter
 * then adds its endpoint name to that stored value. showConsentDialog reads and writes consent
 * through ClientProperties and reports the result to the listener from APCPromo.getListener.
 */
package com.briviria.apcp.properties;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.R;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;

public class SdkProperties
{
	private static boolean _initialized = false;

	public static boolean isInitialized()
	{
		return _initialized;
	}
	public static void setInitialized(boolean initialized)
	{
		_initialized = initialized;
	}
	
	public static int getVersionCode()
	{
		return 10300;
	}

	public static String getVersionName()
	{
		return "1.3.0";
	}
	
	private static boolean _testServer = false;

	// URL
	private static final String SERVER_URL_RELEASE = "https://api.promo-server.example/";
	private static final String SERVER_URL_DEBUG = "https://staging-api.promo-server.example/";

	private static final String URL_APPEND_SERVER_VERSION = "v1";


	private static final String URL_APPEND_INIT = "init";
	private static final String URL_APPEND_MOREGAME = "moregame";
	private static final String URL_APPEND_INTERSTITIAL = "interstitial";
	private static final String URL_APPEND_ANALYTICS = "tracking";
	
	/**
	 * Null until setTestServer runs, so it must be called before any URL getter.
	 */
	private static String _url = null;
	
	public static void setTestServer(Boolean _isTestServer)
	{
		DeviceLog.debug ("is Test Server: " + _isTestServer);
		_testServer = _isTestServer;
		if (_testServer)
			_url = SERVER_URL_DEBUG;
		else
			_url = SERVER_URL_RELEASE;
		// The apcp.server.url setting points the SDK at another server, such as the stand-in.
		_url = System.getProperty("apcp.server.url", _url);
		// Appended after the override, so an override value needs its own trailing slash: base
		// "X/" becomes "X/v1" and getInitUrl returns "X/v1/init". Each call rebuilds _url from a
		// constant, so repeated calls never stack "v1".
		_url += URL_APPEND_SERVER_VERSION;
	}
	
	public static String getDefaultUrl()
	{
		return _url;
	}

	public static String getInitUrl()
	{
		return _url + "/" + URL_APPEND_INIT;
	}
	
	
	public static String getMoreGamesUrl()
	{
		return _url + "/" + URL_APPEND_MOREGAME;
	}
	
	public static String getInterstitialUrl()
	{
		return _url + "/" + URL_APPEND_INTERSTITIAL;
	}
	
	public static String getAnalyticsUrl()
	{
		return _url + "/" + URL_APPEND_ANALYTICS;
	}

	/**
	 * If consent is already stored, the listener gets true at once and no dialog is shown.
	 * Otherwise the dialog is built on the UI thread of the current Activity; with no Activity left,
	 * nothing is shown.
	 */
	public static void showConsentDialog(final String _privacyPolicyUrl)
	{
		if (ClientProperties.isConsentGiven())
		{
				if(APCPromo.getListener()!=null)
			APCPromo.getListener().onConsentDialogResult(true);
		}
		else {
			// The Activity is held weakly: once it has been collected there is nothing to show on.
			final Activity activity = ClientProperties.getActivity();
			if (activity == null)
			{
				DeviceLog.error("showConsentDialog: no Activity to show the dialog on");
				return;
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {


					// Buttons get null listeners here; the real handlers are attached in onShow,
					// once the button views exist, and replacing a button's own click listener
					// also replaces AlertDialog's automatic dismiss.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.Content).setTitle(R.string.Important)
							.setPositiveButton(R.string.PrivacyPolicy, null)
							.setNeutralButton(R.string.Accept, null).setCancelable(false);
					final AlertDialog dialog = builder.create();
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(final DialogInterface dialog) {
							try {
								// Stacks the buttons vertically and aligns them left; any failure,
								// such as the parent not being a LinearLayout, is ignored and the
								// default layout stays.
								LinearLayout linearLayout = (LinearLayout) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).getParent();
								if (linearLayout != null) {
									linearLayout.setOrientation(LinearLayout.VERTICAL);
									linearLayout.setGravity(Gravity.LEFT);
								}
							} catch (Exception ex) {
							}

							Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Consent is stored before the listener is told, so a listener
									// that checks isConsentGiven already sees true; the dialog is
									// then closed by hand because the default dismiss was
									// replaced.
									ClientProperties.setConsent(true);
									if (APCPromo.getListener() != null)
										APCPromo.getListener().onConsentDialogResult(true);


									dialog.dismiss();

								}
							});

							button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Opening the policy leaves the dialog on screen, so the user
									// can still accept afterwards.
									Utilities.openUrl(_privacyPolicyUrl);
								}
							});
						}
					});
					// Overrides the builder's setCancelable(false): the back key can cancel the
					// dialog, while touches outside it cannot.
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

							// Cancelling is handled the same as accepting: consent is stored and
							// the listener gets true.
							ClientProperties.setConsent(true);
							if (APCPromo.getListener() != null)
								APCPromo.getListener().onConsentDialogResult(true);

						}
					});
					dialog.show();
				}
			});

		}
	}
	
}
