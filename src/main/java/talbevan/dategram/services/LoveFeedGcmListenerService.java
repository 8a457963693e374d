/*
 * Turns push messages into system notifications, but only while no main activity instance exists
 * or it is not visible. onMessageReceived parses the "type" field and sends type 1 to the chat
 * notification, with the sender id and chat name, and types 0, 2, 3 and 4 to a plain
 * title-and-body notification. Both builders attach a pending intent that reopens the main
 * activity with those extras. Each notification is posted under a random id that is also the
 * pending intent's request code.
 */
package talbevan.dategram.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.talbevan.lovefeed.R;

import java.util.Random;

import talbevan.dategram.MainActivity;

public class LoveFeedGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		MainActivity mainActivity = MainActivity.getInstance();
		// When the activity exists and is visible, the message is ignored and nothing is posted.
		if (mainActivity == null || !mainActivity.isVisible()){
			// A missing or non-numeric type throws NumberFormatException here, and numbers other
			// than 0 to 4 match neither branch, so nothing is posted.
			int type = Integer.valueOf(data.getString("type"));
			// type 1 carries a chat message from another user
			if (type == 1) {
				long userId = Long.valueOf(data.getString("userId"));
				String chatName = data.getString("chatName");
				showChatNotification(type, data.getString("body"), userId, chatName);
			}

			if (type == 2 || type == 3 ||
					type == 4 || type == 0) {
				showNotification(type, data.getString("title"), data.getString("body"));
			}
		}
	}

	private void showChatNotification(int type, String msg, long userId, String chatName) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("chat_name", chatName);
		intent.putExtra("user_id", userId);
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998; distinct request codes
		// stop the system from reusing an earlier pending intent with its old extras.
		int id = new Random().nextInt(8999)+1000;
		// FLAG_ONE_SHOT lets this pending intent fire only once.
		PendingIntent pendingIntent =  PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.mipmap.notification)
				.setLargeIcon(icon)
				.setContentTitle(chatName)
				.setContentText(msg)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notificationBuilder.build());
	}

	private void showNotification(int type, String title, String msg) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Uses the same 1000 to 9998 range as chat notifications, so an equal id replaces the
		// earlier notification.
		int id = new Random().nextInt(8999)+1000;
		PendingIntent pendingIntent =  PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.mipmap.notification)
				.setLargeIcon(icon)
				.setContentTitle(title)
				.setContentText(msg)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notificationBuilder.build());
	}
}
