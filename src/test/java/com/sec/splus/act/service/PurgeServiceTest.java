package com.sec.splus.act.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.widget.ListView;

import com.sec.splus.R;
import com.sec.splus.ScanListTest;
import com.sec.splus.StartTest;
import com.sec.splus.act.act_ScanneView;
import com.sec.splus.db.DBManager;
import com.sec.splus.util.ConstantSplus;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The purge service. */
@RunWith(RobolectricTestRunner.class)
public class PurgeServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void createPurgesRowsOnOrBeforeTheCutOffDay() {
		insert("OLD", cutOff(-1000));
		insert("EDGE", cutOff(0));
		insert("KEPT", cutOff(2000));
		Robolectric.buildService(splus_Service.class).create();
		assertEquals("KEPT", codes());
	}

	@Test
	public void hourlyCheckPurgesOnceAtDelTimeAndTheListReloads() throws Exception {
		act_ScanneView list = ScanListTest.openWith("A1", "B2");
		ListView rows = list.findViewById(R.id.listviewScan);
		splus_Service service = Robolectric.buildService(splus_Service.class).create().get();
		insert("OLD1", cutOff(-1000));
		insert("NEW9", System.currentTimeMillis());

		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		splus_Service.DelTime = (hour + 1) % 24;
		service.proHandler.sendEmptyMessage(1000);
		ShadowLooper.idleMainLooper();
		assertEquals("OLD1,A1,B2,NEW9", codes());
		assertEquals(2, rows.getAdapter().getCount());

		splus_Service.DelTime = hour;
		service.proHandler.sendEmptyMessage(1000);
		ShadowLooper.idleMainLooper();
		assertEquals("A1,B2,NEW9", codes());
		StartTest.waitFor(() -> rows.getAdapter().getCount() == 3);

		insert("OLD2", cutOff(-1000));
		service.proHandler.sendEmptyMessage(1000);
		ShadowLooper.idleMainLooper();
		assertEquals("OLD2,A1,B2,NEW9", codes());
	}

	@Test
	public void destroyedServiceIsRestartedByTheAlarm() throws Exception {
		ServiceController<splus_Service> controller = Robolectric.buildService(splus_Service.class).create();
		controller.destroy();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(10 * 1000, alarm.interval);

		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(splus_Service.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		Robolectric.buildService(splus_Service.class).create();
		assertNull(alarms.getNextScheduledAlarm());
	}

	/** 23:59:59 of the day DEL_DATE_AGO days ago, moved by the given milliseconds. */
	private static long cutOff(long shift) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -ConstantSplus.DEL_DATE_AGO);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis() + shift;
	}

	private void insert(String code, long date) {
		try (DBManager db = new DBManager(app, null, null, 1)) {
			db.getWritableDatabase().execSQL("INSERT INTO IMEI_DATA (IMEI, DATE) VALUES (?, ?)",
					new Object[] {android.util.Base64.encodeToString(code.getBytes(), android.util.Base64.DEFAULT), date});
		}
	}

	private String codes() {
		StringBuilder out = new StringBuilder();
		try (DBManager db = new DBManager(app, null, null, 1);
				android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT IMEI FROM IMEI_DATA ORDER BY DATE, IMEI", null)) {
			while (c.moveToNext()) {
				out.append(out.length() > 0 ? "," : "").append(new String(android.util.Base64.decode(c.getString(0), 0)));
			}
		}
		return out.toString();
	}
}
