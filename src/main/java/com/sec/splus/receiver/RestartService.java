package com.sec.splus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.splus.act.service.splus_Service;

/**
 * Receives the restart alarm that splus_Service sets when it is destroyed, and starts the service
 * again.
 */
public class RestartService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ACTION.Restart.PersistentService".equals(intent.getAction())) {
			context.startService(new Intent(context, splus_Service.class));
		}
	}
}
