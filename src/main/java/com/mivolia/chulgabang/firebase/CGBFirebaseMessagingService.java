/*
 * Filters incoming data messages and posts them as a single, replaceable notification.
 * onMessageReceived passes any non-empty data map to handleMessage. handleMessage drops the
 * message unless stored user info exists, push consent is on and a type is present; it then builds
 * the broadcast extras for that type and picks a notification style. handleNoti chooses a builder
 * by platform version and style. Every builder reads its text through getGcmMsg and posts under
 * the same notification id, so each new message replaces the previous one.
 */
package com.mivolia.chulgabang.firebase;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.gcm.NotyType;
import com.mivolia.chulgabang.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Turns FCM data messages into local notifications. Tapping one broadcasts
 * "com.mivolia.chulgabang.SEND_NOTI" with the message's extras.
 */
public class CGBFirebaseMessagingService extends FirebaseMessagingService {

	@Override public void onMessageReceived(RemoteMessage remoteMessage) {
		Logger.log(Log.DEBUG, "onMessageReceived() From : " + remoteMessage.getFrom());

		// A message with an empty data map produces nothing here.
		if(remoteMessage.getData().size() > 0) {
			Logger.log(Log.DEBUG, "onMessageReceived() remoteMessage.getData() : " + remoteMessage.getData());

			handleMessage(remoteMessage.getData());
		}
	}

	private void handleMessage(Map<String, String> data) {
		String type = data.get("type");

		Logger.log(Log.DEBUG, "handleMessage() type = " + type);

		// Missing user info defaults to an empty string, and push consent defaults to true when
		// never set. So only an explicit false for consent or an empty stored user blocks the
		// message.
		if(ObjectUtils.isEmpty(getUserInfo(getApplicationContext())) ||
			!isPushAgree(getApplicationContext()) ||
			ObjectUtils.isEmpty(type)) {

			return;
		}

		Intent gcmIntent = new Intent("com.mivolia.chulgabang.SEND_NOTI");

		// NOMAL stays in place for order-info, inquiry and any unlisted type; only the custom type
		// picks a big style.
		NotyType notyType = NotyType.NOMAL;

		// type must be a decimal integer, since anything else throws NumberFormatException here
		// and this method does not catch it. A type matching no case adds no extras and still
		// posts a notification.
		switch(Integer.parseInt(type)) {
			case Constants.GCM_TYPE_ORDER_INFO :
				String orderInfoSeq = data.get("orderInfoSeq");

				// An order message without orderInfoSeq is dropped with no notification.
				if(!ObjectUtils.isEmpty(orderInfoSeq)) {
					Logger.log(Log.DEBUG, "handleMessage() orderInfoSeq = " + orderInfoSeq);

					gcmIntent.putExtra("type", Constants.GCM_TYPE_ORDER_INFO);
					gcmIntent.putExtra("orderInfoSeq", Long.valueOf(orderInfoSeq));
					gcmIntent.putExtra("msg", getGcmMsg(data));
				} else {
					return;
				}

				break;
			case Constants.GCM_TYPE_INQUIRY :
				gcmIntent.putExtra("type", Constants.GCM_TYPE_INQUIRY);

				break;
			case Constants.GCM_TYPE_CUSTOM :
				String gcmActType = data.get("actType");

				// When actType is absent, the action stays GCM_ACTION_TYPE_EMPTY.
				int actType = Constants.GCM_ACTION_TYPE_EMPTY;

				if(!ObjectUtils.isEmpty(gcmActType)) {
					actType = Integer.valueOf(gcmActType);
				}

				Logger.log(Log.DEBUG, "handleMessage() actType = " + actType);

				gcmIntent.putExtra("type", Constants.GCM_TYPE_CUSTOM);
				gcmIntent.putExtra("actType", actType);

				// An event-view action must carry eventId, or the whole message is dropped.
				if(actType == Constants.GCM_ACTION_TYPE_EVENT_VIEW) {
					String eventId = data.get("eventId");

					if(!ObjectUtils.isEmpty(eventId)) {
						gcmIntent.putExtra("eventId", Long.valueOf(eventId));
					} else {
						return;
					}
				}

				String imageUrl = data.get("imageUrl");

				Logger.log(Log.DEBUG, "handleMessage() imageUrl = " + imageUrl);

				// A non-empty imageUrl selects the picture style; otherwise the big-text style is
				// used.
				if(!ObjectUtils.isEmpty(imageUrl)) {
					notyType = NotyType.BIG_PICTURE;
				} else {
					notyType = NotyType.BIG_TEXT;
				}

				break;
		}

		// Every message uses request code 0 and the same action, and Intent matching ignores
		// extras. So FLAG_CANCEL_CURRENT cancels the earlier PendingIntent, and only the newest
		// extras can still be delivered, which matches the single notification id.
		PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, gcmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		handleNoti(notyType, pIntent, data);
	}

	private boolean isPushAgree(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		return preferences.getBoolean("PUSH_AGREEMENT", true);
	}

	private String getUserInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		return preferences.getString("USER_INFO", "");
	}

	private void handleNoti(NotyType notyType, PendingIntent pIntent, Map<String, String> data) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // 안드로이드 4.1 버전 미만 일때.
			createNomalNoti(pIntent, data);
		} else {
			// On 4.1 and later, NOMAL and BIG_TEXT both render as big text.
			switch(notyType) {
				case NOMAL :
					createBigTextNoti(pIntent, data);
					break;
				case BIG_PICTURE :
					createBigPictureNoti(pIntent, data);
					break;
				case BIG_TEXT :
					createBigTextNoti(pIntent, data);
					break;
			}
		}
	}

	private void createBigTextNoti(PendingIntent notyPendingIntent, Map<String, String> data) {
		Logger.log(Log.DEBUG, "createBigTextNoti()");

		String msg = getGcmMsg(data);

		Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);

		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// The vibration pattern {0, 1000} waits 0 ms and then vibrates for 1000 ms.
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(R.drawable.ic_noti)
			.setLargeIcon(bm)
			.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
			.setTicker(msg)
			.setWhen(System.currentTimeMillis())
			.setContentTitle(getString(R.string.app_name))
			.setContentText(msg)
			.setPriority(Notification.PRIORITY_MAX)
			.setVibrate(new long[]{0, 1000})
			.setDefaults(Notification.DEFAULT_SOUND)
			.setAutoCancel(true)
			.setContentIntent(notyPendingIntent);

		NotificationCompat.BigTextStyle nStyle = new NotificationCompat.BigTextStyle();
		nStyle.setBigContentTitle(getString(R.string.app_name));
		nStyle.bigText(msg);

		nBuilder.setStyle(nStyle);

		// Posting under this fixed id replaces any notification this service showed before.
		notificationManager.notify(91976181, nBuilder.build());
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void createBigPictureNoti(PendingIntent notyPendingIntent, Map<String, String> data) {
		Logger.log(Log.DEBUG, "createBigPictureNoti()");

		String msg = getGcmMsg(data);
		String imageUrl = data.get("imageUrl");

		Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);

		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(R.drawable.ic_noti)
			.setLargeIcon(bm)
			.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
			.setTicker(msg)
			.setWhen(System.currentTimeMillis())
			.setContentTitle(getString(R.string.app_name))
			.setContentText(msg)
			.setPriority(Notification.PRIORITY_MAX)
			.setVibrate(new long[]{0, 1000})
			.setDefaults(Notification.DEFAULT_SOUND)
			.setAutoCancel(true)
			.setContentIntent(notyPendingIntent);

		NotificationCompat.BigPictureStyle nStyle = new NotificationCompat.BigPictureStyle();
		nStyle.setBigContentTitle(getString(R.string.app_name));
		nStyle.setSummaryText(msg);

		try {
			// The get() call blocks while the image downloads and is centre-cropped to 1024x512.
			// If loading fails, the message is posted without the picture.
			Bitmap notiImg = Glide.with(getApplicationContext()).load(imageUrl).asBitmap().centerCrop().into(1024, 512).get();

			nStyle.bigPicture(notiImg);

			// The style is attached only after the bitmap loads, so on failure the catch posts the
			// same builder as a plain text notification.
			nBuilder.setStyle(nStyle);

			notificationManager.notify(91976181, nBuilder.build());
		} catch(Exception e) {
			Logger.log(Log.DEBUG, "e = " + e.getMessage());
			notificationManager.notify(91976181, nBuilder.build());
		}
	}

	private String getGcmMsg(Map<String, String> data) {
		String msg = "";

		try {
			// Each % is first escaped to %25 so it survives decoding as a literal percent sign,
			// which leaves decode to turn + into spaces. For example, 50%+off becomes 50%25+off
			// and decodes to 50% off.
			msg = URLDecoder.decode(data.get("msg").replace("%", "%25"), "UTF-8");

			Logger.log(Log.DEBUG, "msg = " + msg);
		} catch(UnsupportedEncodingException e) {
			Logger.log(Log.DEBUG, e.getClass().toString());
		}

		// Returns an empty string if UTF-8 is rejected.
		return msg;
	}

	private void createNomalNoti(PendingIntent pIntent, Map<String, String> data) {
		Logger.log(Log.DEBUG, "createNomalNoti()");

		String msg = getGcmMsg(data);

		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		// This pre-4.1 path uses the launcher icon as the small icon, with no large icon, colour
		// or style.
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(R.drawable.ic_launcher)
			.setTicker(msg)
			.setWhen(System.currentTimeMillis())
			.setContentTitle(getString(R.string.app_name))
			.setContentText(msg)
			.setContentIntent(pIntent);

		Notification noty = nBuilder.build();

		// Auto-cancel, the default sound and the vibration are set on the built Notification
		// rather than on the builder.
		noty.flags |= Notification.FLAG_AUTO_CANCEL;
		noty.defaults |= Notification.DEFAULT_SOUND;
		noty.vibrate = new long[]{0, 1000};

		// Cancelling first removes the old notification, so the new one is posted fresh instead of
		// being updated in place.
		notificationManager.cancel(91976181);
		notificationManager.notify(91976181, noty);
	}
}
