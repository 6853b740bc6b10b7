/*
 * Tests the settings screen, whose preference fragment shows version and country summaries and
 * edits the area URL under the key anArea. A pick from the regional HQ list, or a typed URL that
 * passes the change listener, is written to the shared preferences, to ConstantSplus.AREA_URL and
 * to the summary; a refused URL raises an invalid-value dialog and leaves the stored value as it
 * was.
 */
package com.sec.splus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;

import com.sec.splus.act.act_Setting_frg;
import com.sec.splus.util.ConstantSplus;
import com.sec.splus.util.RbPreference;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The same default preferences the app reads, so values put here are what the screen starts
	 * from.
	 */
	private final RbPreference pref = new RbPreference(RuntimeEnvironment.getApplication());

	@Before
	public void reset() {
		// AREA_URL is static, so it is emptied to keep one test's pick from reaching the next.
		ConstantSplus.AREA_URL = "";
	}

	@Test
	public void freshInstallOpensTheHqListAndPickingStoresItsUrl() {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		loading.findViewById(R.id.but_setting).performClick();
		act_Setting_frg activity = Robolectric.buildActivity(act_Setting_frg.class,
				shadowOf(loading).getNextStartedActivity()).setup().get();
		PreferenceFragment frg = fragment(activity);
		assertEquals("1", frg.findPreference("anVersionCode").getSummary().toString());
		assertEquals("1.0", frg.findPreference("anVersionName").getSummary().toString());
		// Summaries come from the build's version code 1, version name 1.0 and the default
		// locale's country.
		assertEquals("United States", frg.findPreference("anCountry").getSummary().toString());

		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(list.isShowing());
		// With no area stored the HQ list opens on its own after a delay; item 1 is the second
		// entry, whose URL is read from the matching entry-values array.
		shadowOf(list).clickOnItem(1);
		ShadowLooper.idleMainLooper();

		String url = activity.getResources().getStringArray(R.array.regional_hq_entryvalues)[1];
		assertEquals(url, pref.getValue("anArea", ""));
		assertEquals(url, ConstantSplus.AREA_URL);
		assertEquals(url, frg.findPreference("anArea").getSummary().toString());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void areaUrlWithASchemeIsKeptAndAnotherRefused() {
		pref.put("anArea", "https://kr.example.com/");
		ActivityController<act_Setting_frg> controller = Robolectric.buildActivity(act_Setting_frg.class).setup();
		PreferenceFragment frg = fragment(controller.get());

		typeArea(frg, "kr.example.com");
		// The invalid-value dialog is still the latest after a recreate, and the stored area is
		// unchanged.
		controller.recreate();
		frg = fragment(controller.get());
		assertEquals(controller.get().getString(R.string.msg_invalid_value),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("https://kr.example.com/", pref.getValue("anArea", ""));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// A URL with a scheme is applied to AREA_URL at once; the stored value is checked after
		// the activity is destroyed.
		typeArea(frg, "http://127.0.0.1:8080/");
		assertEquals("http://127.0.0.1:8080/", ConstantSplus.AREA_URL);
		controller.pause().stop().destroy();
		assertEquals("http://127.0.0.1:8080/", pref.getValue("anArea", ""));
	}

	@Test
	public void areaUrlCheckNeedsASchemeAfterFormatSpecifiersGo() {
		pref.put("anArea", "https://kr.example.com/");
		PreferenceFragment frg = fragment(Robolectric.buildActivity(act_Setting_frg.class).setup().get());
		Preference area = frg.findPreference("anArea");
		Preference.OnPreferenceChangeListener check = area.getOnPreferenceChangeListener();

		// Called directly on the listener: a %s placeholder is allowed, while a host with a space,
		// a path with no scheme and empty text are refused.
		assertTrue(check.onPreferenceChange(area, "https://kr.example.com/find?q=%s"));
		assertFalse(check.onPreferenceChange(area, "http://bad host/"));
		assertFalse(check.onPreferenceChange(area, "/relative/only"));
		assertFalse(check.onPreferenceChange(area, ""));
	}

	private static PreferenceFragment fragment(act_Setting_frg activity) {
		// The settings fragment is placed in the activity's content view.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Opens the area URL dialog as a tap does, types the text and presses OK. */
	private static void typeArea(PreferenceFragment frg, String text) {
		EditTextPreference area = (EditTextPreference) frg.findPreference("anArea");
		// Finding the preference's position in the root adapter and clicking it there opens its
		// edit dialog the way a tap on the row does.
		ListAdapter adapter = frg.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == area) {
				frg.getPreferenceScreen().onItemClick(null, null, i, adapter.getItemId(i));
			}
		}
		area.getEditText().setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
