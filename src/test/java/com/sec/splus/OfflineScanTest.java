/*
 * Exercises the offline scan screen through its views and menus: typed codes are filtered, checked
 * for blank and duplicate, saved to the IMEI_DATA table and counted on a badge; the camera button
 * launches the scanner app through its SCAN intent and the answer fills the field; the badge and
 * the delete menu open or empty the saved list. Its public static helpers, which open the screen
 * past its start alert, submit codes, count rows and answer dialogs, are also used by
 * ScanListTest.
 */
package com.sec.splus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.sec.splus.act.act_BarcodeScanner;
import com.sec.splus.act.act_ScanneView;
import com.sec.splus.db.DBManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The offline screen: typed entry, camera scan, count and delete all. */
@RunWith(RobolectricTestRunner.class)
public class OfflineScanTest {
	/**
	 * The scanner app's capture activity; installScanner registers it so the SCAN intent resolves.
	 */
	static final ComponentName SCANNER =
			new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");

	@Test
	@Config(qualifiers = "th-rTH")
	public void offlineButtonOpensTheScreenAndSubmitSavesTheCode() {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		loading.findViewById(R.id.but_offline).performClick();
		act_BarcodeScanner scan = Robolectric.buildActivity(act_BarcodeScanner.class,
				shadowOf(loading).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(scan.getString(R.string.offline_barcode_alert_TH), latestMessage());

		EditText field = scan.findViewById(R.id.BarText);
		field.setText("AB12");
		// The field refuses the hyphen, so appending it leaves the text unchanged.
		field.append("-");
		assertEquals("AB12", field.getText().toString());
		scan.findViewById(R.id.ButSubmit).performClick();

		assertResult(scan, R.string.local_imei_save_ok, Color.BLUE);
		assertEquals("", field.getText().toString());
		assertEquals("1", badge(scan).getText().toString());
		// Codes are stored Base64-encoded with a positive DATE, so the row is read straight from
		// the database and decoded here.
		try (DBManager db = new DBManager(scan, null, null, 1);
				Cursor c = db.getReadableDatabase().rawQuery("SELECT IMEI, DATE FROM IMEI_DATA", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("AB12", new String(Base64.decode(c.getString(0), Base64.DEFAULT)));
			assertTrue(c.getLong(1) > 0);
		}
	}

	@Test
	public void blankFieldAndAlreadySavedCodeAreRefused() {
		act_BarcodeScanner scan = open();
		scan.findViewById(R.id.ButSubmit).performClick();
		// An empty field gives the mandatory message in red.
		assertResult(scan, R.string.local_scan_mandatory, Color.RED);

		EditText field = scan.findViewById(R.id.BarText);
		field.setText("IMEI123");
		scan.findViewById(R.id.ButSubmit).performClick();
		field.setText("IMEI123");
		scan.findViewById(R.id.ButSubmit).performClick();
		// The second submit of the same code is refused with both red result text and a dialog;
		// after OK the field is empty and the badge still reads 1.
		assertResult(scan, R.string.local_already_saved, Color.RED);
		assertEquals(scan.getString(R.string.local_already_saved), latestMessage());
		clickOk();
		assertEquals("", field.getText().toString());
		assertEquals("1", badge(scan).getText().toString());

		field.setText("X9");
		scan.findViewById(R.id.ButReset).performClick();
		assertEquals("", field.getText().toString());
	}

	@Test
	public void cameraLaunchesTheScannerOnceAndItsCodeFillsTheField() {
		// Without a registered scanner the integrator returns its install dialog instead of
		// launching, so no launch could be captured.
		installScanner();
		act_BarcodeScanner scan = open();
		scan.findViewById(R.id.IbCarmera).performClick();
		ShadowActivity.IntentForResult launch = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", launch.intent.getAction());
		// 49374 is IntentIntegrator.REQUEST_CODE, the code parseActivityResult accepts; the
		// formats are SAMSUNG_CODE_TYPES joined with a comma, and width above height gives the
		// thin window.
		assertEquals(49374, launch.requestCode);
		assertEquals("CODE_128,CODE_39", launch.intent.getStringExtra("SCAN_FORMATS"));
		assertTrue(launch.intent.getIntExtra("SCAN_WIDTH", 0) > launch.intent.getIntExtra("SCAN_HEIGHT", 0));

		// While a scan is pending a second tap starts nothing.
		scan.findViewById(R.id.IbCarmera).performClick();
		assertNull(shadowOf(scan).getNextStartedActivityForResult());

		// Once the result arrives the field holds the code and the camera button launches again.
		shadowOf(scan).receiveResult(launch.intent, Activity.RESULT_OK, scanned("SN0042"));
		assertEquals("SN0042", ((EditText) scan.findViewById(R.id.BarText)).getText().toString());
		scan.findViewById(R.id.IbCarmera).performClick();
		assertTrue(shadowOf(scan).getNextStartedActivityForResult() != null);
	}

	@Test
	public void scannedCodeWithOtherCharactersOrNoDataIsRefused() {
		installScanner();
		act_BarcodeScanner scan = open();
		scan.findViewById(R.id.IbCarmera).performClick();
		Intent launch = shadowOf(scan).getNextStartedActivityForResult().intent;
		// A scanned code containing a hyphen is refused with the insert alert, and the field stays
		// empty.
		shadowOf(scan).receiveResult(launch, Activity.RESULT_OK, scanned("SN-0042"));
		assertEquals(scan.getString(R.string.offline_barcode_insert_alert), latestMessage());
		clickOk();
		assertEquals("", ((EditText) scan.findViewById(R.id.BarText)).getText().toString());

		scan.findViewById(R.id.IbCarmera).performClick();
		launch = shadowOf(scan).getNextStartedActivityForResult().intent;
		// A cancelled scan with no data intent still parses to a result without contents, which
		// the screen reports as no data in red.
		shadowOf(scan).receiveResult(launch, Activity.RESULT_CANCELED, null);
		assertResult(scan, R.string.local_imei_scan_nodata, Color.RED);
	}

	@Test
	public void deleteAllReportsTheCountAndListOpensOnlyWithRows() {
		act_BarcodeScanner scan = open();
		// With nothing saved, tapping the badge shows the no-data message instead of opening the
		// list.
		scan.getWindow().getDecorView().findViewById(R.id.rlayNotilist).performClick();
		assertEquals(scan.getString(R.string.local_list_nodata), latestMessage());

		submit(scan, "A1", "B2", "C3");
		assertEquals("3", badge(scan).getText().toString());
		scan.getWindow().getDecorView().findViewById(R.id.rlayNotilist).performClick();
		assertEquals(act_ScanneView.class.getName(),
				shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

		// Delete all reports how many rows it removed, 3 here, through the formatted message, and
		// the badge drops to 0.
		shadowOf(scan).clickMenuItem(R.id.action_del);
		assertEquals(String.format(scan.getString(R.string.local_del_imei_result), 3), latestMessage());
		assertEquals("0", badge(scan).getText().toString());
		shadowOf(scan).clickMenuItem(R.id.action_list);
		assertEquals(scan.getString(R.string.local_list_nodata), latestMessage());
	}

	/**
	 * Counts rows by reading IMEI_DATA directly, apart from the badge.
	 */
	public static int savedCount(android.content.Context context) {
		try (DBManager db = new DBManager(context, null, null, 1);
				Cursor c = db.getReadableDatabase().rawQuery("SELECT IMEI FROM IMEI_DATA", null)) {
			return c.getCount();
		}
	}

	/**
	 * The offline screen shows an alert shortly after start; 600 ms of looper time lets it show
	 * and clickOk dismisses it, so later dialogs are the ones tests read.
	 */
	public static act_BarcodeScanner open() {
		act_BarcodeScanner scan = Robolectric.buildActivity(act_BarcodeScanner.class).setup().get();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		clickOk();
		return scan;
	}

	/**
	 * Types each code and presses submit in the given order, without dismissing any dialog a
	 * refusal raises.
	 */
	public static void submit(act_BarcodeScanner scan, String... codes) {
		for (String code : codes) {
			((EditText) scan.findViewById(R.id.BarText)).setText(code);
			scan.findViewById(R.id.ButSubmit).performClick();
		}
	}

	/** The scanner app, installed for its SCAN intent. */
	public static void installScanner() {
		// CATEGORY_DEFAULT is added because implicit activity launches only resolve to filters
		// that include it.
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(SCANNER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(SCANNER, filter);
	}

	/** What the scanner app answers for a code it read. */
	public static Intent scanned(String code) {
		// Carries the extras the scanner library reads back as the contents and the format name.
		return new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "CODE_128");
	}

	public static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	public static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static TextView badge(Activity scan) {
		return scan.getWindow().getDecorView().findViewById(R.id.tvNotilist);
	}

	/**
	 * Checks both the text and the color, since success and refusal differ by color as well: blue
	 * and red in these tests.
	 */
	private static void assertResult(Activity scan, int message, int color) {
		TextView result = scan.findViewById(R.id.ResultText);
		assertEquals(scan.getString(message), result.getText().toString());
		assertEquals(color, result.getCurrentTextColor());
	}
}
