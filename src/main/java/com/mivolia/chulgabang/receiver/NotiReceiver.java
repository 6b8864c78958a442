/*
 * Turns notification broadcasts into a NotiData stored on MainApplication and then opens the app.
 * onReceive filters by action, and saveNotiData reads the extras by type. It then starts Main when
 * isActiveApp finds this package in a foreground process, and Splash otherwise. An exception
 * anywhere in saveNotiData clears the stored NotiData.
 */
package com.mivolia.chulgabang.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.Splash;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.entity.gcm.NotiData;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.Main;

import java.util.List;

public class NotiReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		Logger.log(Log.DEBUG, "onReceive() action = " + action);
		
		// Any other action is ignored, so only this one stores data and starts an activity.
		if (action.equals("com.mivolia.chulgabang.SEND_NOTI")) {
			saveNotiData(context, intent);
		}
	}
	
	private void saveNotiData(Context context, Intent intent) {
		try {
			// 9999 is the value returned when the extra is absent, so a broadcast without a type
			// stops here.
			int type = intent.getExtras().getInt("type", 9999);
		
			Logger.log(Log.DEBUG, "saveNotiData() type = " + type);
			
			if (type == 9999) {
				return;
			}
			
			NotiData notiData = new NotiData();
			notiData.setGcmType(type);
			
			// Types other than these two cases keep only gcmType, yet are still stored and still
			// start an activity.
			switch (type) {
			case Constants.GCM_TYPE_ORDER_INFO : 
				notiData.setOrderInfoSeq(intent.getExtras().getLong("orderInfoSeq"));
				notiData.setMsg(intent.getExtras().getString("msg"));
				
				Logger.log(Log.DEBUG, "saveNotiData() getOrderInfoSeq = " + notiData.getOrderInfoSeq());
				
				break;
			case Constants.GCM_TYPE_CUSTOM : 
				int actType = intent.getExtras().getInt("actType", 9999);
				
				Logger.log(Log.DEBUG, "saveNotiData() actType = " + actType);
				
				// A custom notification without actType is dropped before anything is stored;
				// eventId is read only for the event-view action.
				if (actType == 9999) {
					return;
				}
				
				notiData.setGcmActType(actType);
				
				if (actType == Constants.GCM_ACTION_TYPE_EVENT_VIEW) {
					notiData.setEventId(intent.getExtras().getLong("eventId"));
				}
				
				break;
			}
			
			((MainApplication)context.getApplicationContext()).setNotiData(notiData);
			
			Intent activityIntent;
			
			if (isActiveApp(context) == true) {
				activityIntent = new Intent(context.getApplicationContext(), Main.class);
			} else {
				activityIntent = new Intent(context.getApplicationContext(), Splash.class);
			}
			
			// A receiver context needs NEW_TASK to start an activity; CLEAR_TASK with it discards
			// the existing task, so the chosen screen starts fresh.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			
			context.startActivity(activityIntent);
		} catch (Exception e) {
			Logger.log(Log.DEBUG, "saveNotiData() e = " + e.getCause());
			
			((MainApplication)context.getApplicationContext()).setNotiData(null);
		}
	}
	
	public boolean isActiveApp(Context context) {
		boolean isActive = false;
		
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		
		String[] runningProcesses = null;
		
		// Only foreground processes are checked. The break leaves only the inner loop, so the flag
		// stays true once any of their package lists contains this app's package name.
		for (RunningAppProcessInfo info : procInfos) {
			if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				runningProcesses = info.pkgList;
			
				for (String activeProcess : runningProcesses) {
					if (activeProcess.equals(context.getPackageName())) {
						isActive = true;
						
						break;
					}
				}
			}
		}
		
		return isActive;
	}
}
