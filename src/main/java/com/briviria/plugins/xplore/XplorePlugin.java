/*
 * Exposes native Android features to a Unity game: dialogs and toasts on the UI thread, a share
 * chooser, scheduled local notifications, and queries for locale, install source and signing key
 * hash. Every call works through the activity in the static m_currentActivity, taken from
 * UnityPlayer.currentActivity by the first constructor call. setNotification arms an AlarmManager
 * broadcast to NativeReceiver for each id and records the id in shared preferences;
 * ClearNotifications() later reads that set to cancel each alarm. Dialog results go back to a
 * Unity object through UnitySendMessage.
 */
package com.briviria.plugins.xplore;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class XplorePlugin
{
	public static final String TAG = "XplorePlugin";
	
    private final String	GA_RECEIVER_SOURCE = "REFERRER_SOURCE";
    private final String	GA_SHARED_PREF = "GA_SHARED_PREF";
    // The ids given to setNotification, so that ClearNotifications() can cancel each one's alarm.
    private final String	NOTIFICATION_PREF = "XPLORE_NOTIFICATIONS";
    private final String	NOTIFICATION_IDS = "ids";
    
    /**
     * Only gates the debug logs; the errors in GetKeyHash are logged whatever its value.
     */
    protected boolean m_log = false;

	private static Activity m_currentActivity;
	private String m_source;	
	
	public XplorePlugin()
	{
		Log.d(TAG,"Initiated!");
		// The activity is static, so the first instance sets it and every later instance reuses
		// it. m_source is read once here and is an empty string when nothing was stored under
		// REFERRER_SOURCE.
		if (m_currentActivity == null)
			m_currentActivity = UnityPlayer.currentActivity;
		
		// Apps Source based on GA
		m_source = m_currentActivity.getSharedPreferences(GA_SHARED_PREF, Context.MODE_PRIVATE).getString(GA_RECEIVER_SOURCE, "");				
	}	
	
	public void setLog (boolean log)
	{
		m_log = log;
	}
	
	public void callDialog(final String title,final String message,final String okStr,final String cancelStr,final String callbackObj,final boolean cancellable)
	{
		if( m_log ) Log.d(TAG,"callDialog");
		
		final Activity activity = m_currentActivity;
		// An AlertDialog must be built and shown on the Android UI thread, not the thread Unity
		// calls in on, so showDialog runs inside this Runnable.
		activity.runOnUiThread(new Runnable() 
		{
		     public void run() 
		     { 			    	 
		    	 showDialog(title,message,okStr,cancelStr,callbackObj,cancellable); 		    	 
		     }
		});		
	}
	
	public void callShareDialog(final String subject, final String body, String shareStr)
	{
		if( m_log ) Log.d(TAG,"callShareDialog=> Title: " + subject + 
				               ", body: " + body + 
				               ", Share Via:" + shareStr);
		  Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		  sharingIntent.setType("text/plain");
		  sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		  sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
		  // The chooser lets the user pick the target app, with shareStr as its title.
		  m_currentActivity.startActivity(Intent.createChooser(sharingIntent, shareStr));
	}
    
	public void callToast(final String message)
	{
		if( m_log ) Log.d(TAG,"callToast");
		final Activity activity = m_currentActivity;
		activity.runOnUiThread(new Runnable() 
		{
		     public void run() 
		     { 			    	 		    	 
		    	 Toast _toast = Toast.makeText(m_currentActivity, message, Toast.LENGTH_SHORT);
				_toast.show();		    	 				
		     }
		});		
	}	
	
	public void setNotification(final String title, final String message, final long seconds, final String key, final int id, final String iconName)
	{
		if( m_log ) Log.d(TAG,"setNotification " + title + ", message: " + message);
		
    	AlarmManager am = (AlarmManager) m_currentActivity.getSystemService(Activity.ALARM_SERVICE);

        // Intent carries the notification contents to NativeReceiver
        Intent intent = new Intent(m_currentActivity, NativeReceiver.class);
        intent.putExtra("title",      title);
        intent.putExtra("message",    message);
        intent.putExtra("key",      key);
        intent.putExtra("id",      id);
        intent.putExtra("iconName",      iconName);

        // With request code id and FLAG_UPDATE_CURRENT, a second call with the same id finds the
        // same PendingIntent and replaces its extras. am.set then replaces the earlier alarm, so
        // one id holds at most one pending notification.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(m_currentActivity,
                id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP counts in wall-clock time and wakes the device; seconds = 30 fires at now +
        // 30,000 ms.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1000*seconds, mAlarmSender);

        SharedPreferences prefs = m_currentActivity.getSharedPreferences(NOTIFICATION_PREF, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so it is copied before the new id
        // is added. A repeated id collapses into the one entry already there.
        Set<String> ids = new HashSet<String>(prefs.getStringSet(NOTIFICATION_IDS, new HashSet<String>()));
        ids.add(String.valueOf(id));
        prefs.edit().putStringSet(NOTIFICATION_IDS, ids).apply();
	}
	
	@SuppressWarnings("deprecation")
	protected void showDialog(String title,String message,final String okStr,final String cancelStr,final String callbackHandler, Boolean cancellable)
	{
		AlertDialog.Builder builder;							
		builder = new AlertDialog.Builder( m_currentActivity);		
		builder.setMessage(message).setTitle(title);
		
		// A null label leaves that button out, so the dialog may have two buttons, one or none.
		if( okStr != null )
		{
			builder.setPositiveButton(okStr, new DialogInterface.OnClickListener()
		    {
		           public void onClick(DialogInterface dialog, int id)
		           {
		        	   if( m_log ) Log.d(TAG,"okStr clicked, sending msg back to : " + callbackHandler );
		        	   
		        	   UnityPlayer.UnitySendMessage(callbackHandler, "onDialogReturnedYes", "");		        			 		        	   
		           }
		    });
		}
		
		if( cancelStr != null )
		{
			builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener()
			{
		           public void onClick(DialogInterface dialog, int id)
		           {
		        	   if( m_log ) Log.d(TAG,"cancelStr clicked, sending msg back to : " + callbackHandler );
		        	   
		        	   UnityPlayer.UnitySendMessage(callbackHandler, "onDialogReturnedNo", "");		        			 		        	   
		           }
		    });
		}
		
		// When cancellable, the back key cancels the dialog and this listener reports
		// onDialogReturnedNo, the same message the negative button sends. The callback object
		// therefore cannot tell the two apart.
		builder.setCancelable(cancellable);
		builder.setOnCancelListener( new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if( m_log ) Log.d(TAG,"cancel happens.");
				
				UnityPlayer.UnitySendMessage(callbackHandler, "onDialogReturnedNo", "");	
			}
		});
			
		AlertDialog dialog = builder.create();		
		dialog.show();				
	}
	
	
	public void ClearNotifications()
	{
		if( m_log ) Log.d(TAG,"ClearNotifications!");

	    NotificationManager mNotifyMgr = (NotificationManager) m_currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
  	  	// cancelAll removes every shown notification of this app; the stored ids then stop the
  	  	// alarms that have not fired yet.
  	  	mNotifyMgr.cancelAll();
  	    
  	  	AlarmManager am = (AlarmManager) m_currentActivity.getSystemService(Activity.ALARM_SERVICE);

        Intent intent = new Intent(m_currentActivity, NativeReceiver.class);
      
        // Alarms match on component and request code, not extras, so each id that setNotification
        // was given matches its own alarm.
        SharedPreferences prefs = m_currentActivity.getSharedPreferences(NOTIFICATION_PREF, Context.MODE_PRIVATE);
        // Ids were stored with String.valueOf(int), so parseInt restores the exact request codes.
        for (String id : prefs.getStringSet(NOTIFICATION_IDS, new HashSet<String>()))
        {
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(m_currentActivity,
                    Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
 
            am.cancel(mAlarmSender);
        }
        // The stored set is removed after its alarms are cancelled, so the next setNotification
        // starts a fresh set.
        prefs.edit().remove(NOTIFICATION_IDS).apply();
	}
	
	public void ClearNotifications(int actionId)
	{
		if( m_log ) Log.d(TAG,"ClearNotifications!");

		NotificationManager mNotifyMgr = (NotificationManager) m_currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
  	  	// actionId is the id given to setNotification. It is both the id NativeReceiver posts
  	  	// under and the alarm's request code, so one value cancels the shown notification and the
  	  	// pending alarm.
  	  	mNotifyMgr.cancel(actionId);
		
		AlarmManager am = (AlarmManager) m_currentActivity.getSystemService(Activity.ALARM_SERVICE);

        Intent intent = new Intent(m_currentActivity, NativeReceiver.class);      
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(m_currentActivity,
        		actionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
 
        am.cancel(mAlarmSender);
	}
	
	public String GetInstallSource()
	{
		return m_source;
	}
	
	public String GetCurrentLanguage()
	{
		// Locale.toString joins language and country with an underscore, e.g. "en_US", or gives
		// just "en" when no country is set.
		return m_currentActivity.getResources().getConfiguration().locale.toString();
	}
	
	public String GetKeyHash()
	{	    
		// Stays null if the package lookup or the digest fails or there are no signatures. With
		// several signatures, only the last one's hash is returned.
		String key = null;
		try 
	    {
		   String packageName = m_currentActivity.getApplicationContext().getPackageName();
		   PackageInfo packageInfo = m_currentActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		   for (Signature signature : packageInfo.signatures) 
		   {
		         // "SHA" selects SHA-1 among the standard Java message digests.
		         MessageDigest md = MessageDigest.getInstance("SHA");
		         md.update(signature.toByteArray());
		         // Base64.DEFAULT ends the output with a newline; a 20-byte SHA-1 digest gives 28
		         // characters before it.
		         key=new String(Base64.encode(md.digest(), Base64.DEFAULT));
		         if(m_log) Log.d(TAG, "Key Hash= "+key);
		   }
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.e(TAG,"GetKeyHash NameNotFoundException",e);
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Log.e(TAG,"GetKeyHash NoSuchAlgorithmException",e);
		}
		catch(Exception e)
		{
			Log.e(TAG,"GetKeyHash Exception",e);
		}
		
		return key;	
			
	}
	
}
