/*
 * Posts a system notification with the given title, text and ticker. Tapping it opens ActSignIn
 * and dismisses the notification.
 */
package com.melvilia.zuan.module.me.signin;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melvilia.tool.log.LD;
import com.melvilia.zuan.R;

public class ToolNotice {

	@SuppressLint("NewApi")
	public static void showNotice(Context context, String contentTitle,
			String contentText, String tickerText) {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
		// updates it rather than creating another.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, ActSignIn.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		LD.i("发送通知");
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// DEFAULT_ALL applies the system default sound, vibration and lights.
		Notification.Builder mBuilder = new Notification.Builder(context)
				.setShowWhen(true).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(tickerText).setContentTitle(contentTitle)
				.setContentText(contentText).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(contentIntent);
		Notification notification = mBuilder.getNotification();
		// A fixed id of 0 means each new notice replaces the previous one instead of stacking.
		mNotificationManager.notify(0, notification);
	}

}
