/*
 * Drives the Loading screen under Robolectric through first launch: which buttons show for the
 * default, Korean and stored-area cases, the area-check dialog a missing area raises after a short
 * delay and where its buttons lead, the exit dialog on back, and the manifest's device-admin
 * receiver. Each test builds a fresh Loading and advances the main looper by hand, so delayed
 * dialogs appear only after idleMainLooper runs past their delay.
 */
package com.sec.splus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;


import com.sec.splus.act.act_Setting_frg;
import com.sec.splus.act.service.splus_Service;
import com.sec.splus.receiver.DeviceAdmin;
import com.sec.splus.util.ConstantSplus;

import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * These static fields outlive a single test, so the area URL is emptied to look like a fresh
	 * install and splus_Service's auto-restart flag is cleared before each test.
	 */
	@Before
	public void reset() {
		ConstantSplus.AREA_URL = "";
		splus_Service.AUTO_RESTART = false;
	}

	@Test
	public void freshInstallAsksForAreaAndOkOpensSettings() {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();

		assertEquals(View.VISIBLE, loading.findViewById(R.id.but_start).getVisibility());
		assertEquals(View.VISIBLE, loading.findViewById(R.id.but_setting).getVisibility());
		assertEquals(View.GONE, loading.findViewById(R.id.but_offline).getVisibility());
		// Launching Loading starts splus_Service at once, before any button is pressed.
		assertEquals(splus_Service.class.getName(),
				shadowOf(loading).getNextStartedService().getComponent().getClassName());

		// The area check is posted with a delay; 500 ms of looper time lets its dialog show.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(loading.getString(R.string.m_area_check), shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work is posted, so the looper runs once more before the started activity is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(act_Setting_frg.class.getName(),
				shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelOnTheAreaDialogClosesTheApp() {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(loading.isFinishing());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void offlineButtonShowsOnKoreanLocaleAndStoredAreaSkipsTheDialog() {
		// Storing an area before launch is what removes the area dialog; the ko-rKR qualifier is
		// what makes the offline button visible.
		new com.sec.splus.util.RbPreference(RuntimeEnvironment.getApplication())
				.put("anArea", "https://kr.example.com/");
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();

		assertEquals(View.VISIBLE, loading.findViewById(R.id.but_offline).getVisibility());
		// Even 600 ms past launch no dialog has appeared.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backBeforeStartAsksCancelStaysAndOkCloses() {
		new com.sec.splus.util.RbPreference(RuntimeEnvironment.getApplication())
				.put("anArea", "https://kr.example.com/");
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();

		// Back before start asks first: negative dismisses the dialog and the screen stays,
		// positive finishes it.
		loading.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(loading.getString(R.string.m_exit_dialog_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(loading.isFinishing());

		loading.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(loading.isFinishing());
	}

	@Test
	public void deviceAdminIsRegistered() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(
				new Intent("android.app.action.DEVICE_ADMIN_ENABLED").setPackage("com.sec.splus"),
				PackageManager.GET_META_DATA);
		// Exactly one receiver in the package answers DEVICE_ADMIN_ENABLED, it is DeviceAdmin, and
		// it is guarded by BIND_DEVICE_ADMIN.
		assertEquals(1, receivers.size());
		assertEquals(new ComponentName("com.sec.splus", DeviceAdmin.class.getName()),
				new ComponentName(receivers.get(0).activityInfo.packageName, receivers.get(0).activityInfo.name));
		assertEquals("android.permission.BIND_DEVICE_ADMIN", receivers.get(0).activityInfo.permission);
	}
}
