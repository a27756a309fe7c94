/*
 * Posts a local notification when a broadcast arrives, such as the alarm that
 * XplorePlugin.setNotification schedules with title, message, key, id and iconName extras.
 * onReceive reads those extras and hands them to setNotification. setNotification picks an icon,
 * builds the notification with options that depend on the Android version, and attaches a tap
 * intent that opens NativeNotification with the key. It then posts the notification under the id.
 */
package com.briviria.plugins.xplore;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class NativeReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(XplorePlugin.TAG, "NativeReceiver onReceive "  );
		
        // getExtras() is called for each field, so the intent must carry extras; a missing id
        // reads as 0 and a missing string as null.
        setNotification(context,
        		intent.getExtras().getString("title"),
        		intent.getExtras().getString("message"),
        		intent.getExtras().getString("key"),	
        		intent.getExtras().getInt("id"),
        		intent.getExtras().getString("iconName")
        		);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	void setNotification(Context context, String _title,String _msg, String _key, int _id, String _iconName) 
    {
        String packageName = context.getPackageName();
        // Looks the icon up by name among mipmap resources; getIdentifier returns 0 when no such
        // name exists, and the app's own icon is used instead.
        int iconId = context.getResources().getIdentifier(_iconName, "mipmap", packageName);
        if (iconId == 0) {
            iconId = context.getApplicationInfo().icon;
        }
        
        Log.d(XplorePlugin.TAG, "Not Title: " + _title);
        Log.d(XplorePlugin.TAG, "Not Body: " + _msg);

        // prepare notification builder
        Notification.Builder builder = new Notification.Builder(context)
            .setSmallIcon(iconId)
            .setContentTitle(_title)
            .setContentText(_msg)
            .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
        // Private visibility hides the notification's contents on a secure lock screen; the setter
        // only exists from Lollipop on, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        	builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        } 

        // launcher intent carrying the notification key
        Intent resultIntent = new Intent(context, NativeNotification.class);
        resultIntent.putExtra("key", _key);
        // Request code is the id, so each notification keeps its own "key".
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,_id,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        // build and post notification
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification with no channel is not shown, so the "local" channel is
        // created and assigned to the builder before build() is called.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
            		"local",
                    "Local Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyMgr.createNotificationChannel(channel);
            builder.setChannelId("local");
        }
        // build() replaced getNotification() in Jelly Bean, and older releases fall back to the
        // deprecated call. Posting under _id means a later notification with the same id replaces
        // the earlier one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        	mNotifyMgr.notify(_id, builder.build());
        } else {
            mNotifyMgr.notify(_id, builder.getNotification());
        }
    }

}
