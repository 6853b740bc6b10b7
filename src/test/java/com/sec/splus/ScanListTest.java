/*
 * Checks the saved-code list screen, reached by saving codes on the offline screen and tapping its
 * badge: rows ordered newest first with descending numbers and masked codes, marking rows by tap,
 * checkbox or check-all, deleting marked rows after a counted confirm, and refreshing from the
 * database. The list loads off the main thread, so tests wait on the adapter count with
 * StartTest.waitFor and call populateItems before reading row views.
 */
package com.sec.splus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.sec.splus.act.act_BarcodeScanner;
import com.sec.splus.act.act_ScanneView;
import com.sec.splus.db.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The saved list. */
@RunWith(RobolectricTestRunner.class)
public class ScanListTest {

	@Test
	public void rowsShowNewestFirstNumberedDownAndMasked() throws Exception {
		// Saved oldest to newest, so row 0 is NEW numbered 3. How much of the tail shows depends
		// on length: 13 characters show the last 5, 8 show the last 3, and 3 show only stars.
		act_ScanneView list = openWith("OLD0000000001", "MID12345", "NEW");
		ListView rows = list.findViewById(R.id.listviewScan);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("3", text(rows, 0, R.id.txtNum));
		assertEquals("***", text(rows, 0, R.id.txtIMEI));
		assertEquals("2", text(rows, 1, R.id.txtNum));
		assertEquals("*****345", text(rows, 1, R.id.txtIMEI));
		assertEquals("1", text(rows, 2, R.id.txtNum));
		assertEquals("********00001", text(rows, 2, R.id.txtIMEI));
	}

	@Test
	public void tapCheckboxAndCheckAllMarkRowsAndShowDelete() throws Exception {
		act_ScanneView list = openWith("A1", "B2", "C3");
		ListView rows = list.findViewById(R.id.listviewScan);
		// Delete is hidden until a row is marked.
		assertFalse(deleteShows(list));

		// Tapping a row toggles its mark: the first tap shows delete, the second hides it again.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(deleteShows(list));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertFalse(deleteShows(list));

		// The row's own checkbox marks it too.
		rows.getChildAt(2).findViewById(R.id.chkDel).performClick();
		assertTrue(deleteShows(list));
		assertTrue(((CheckBox) row(rows, 2).findViewById(R.id.chkDel)).isChecked());

		CheckBox all = list.getWindow().getDecorView().findViewById(R.id.actionbar_check_all);
		// Check-all marks every row; a second click clears every mark, including one set before,
		// and delete hides.
		all.performClick();
		for (int i = 0; i < 3; i++) {
			assertTrue(((CheckBox) row(rows, i).findViewById(R.id.chkDel)).isChecked());
		}
		all.performClick();
		assertFalse(((CheckBox) row(rows, 2).findViewById(R.id.chkDel)).isChecked());
		assertFalse(deleteShows(list));
	}

	@Test
	public void deleteAsksWithTheCountAndRemovesTheMarkedRows() throws Exception {
		act_ScanneView list = openWith("A1", "B2", "C3");
		ListView rows = list.findViewById(R.id.listviewScan);
		// Rows 0 and 2 are C3 and A1, so the confirm counts 2 and only B2 remains, shown as two
		// stars.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		shadowOf(list).clickMenuItem(R.id.action_del);
		assertEquals(String.format(list.getString(R.string.local_del_dialog_message), 2),
				OfflineScanTest.latestMessage());
		OfflineScanTest.clickOk();
		StartTest.waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("**", text(rows, 0, R.id.txtIMEI));

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		shadowOf(list).clickMenuItem(R.id.action_del);
		OfflineScanTest.clickOk();
		// Deleting the last row shows the empty view.
		StartTest.waitFor(() -> list.findViewById(R.id.listviewEmpty).getVisibility() == View.VISIBLE);
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void aRowThatDecodesBlankDeletesOnlyItself() throws Exception {
		act_ScanneView list = openWith("A1", "B2");
		try (DBManager db = new DBManager(list, null, null, 1)) {
			// A row written straight into IMEI_DATA, bypassing the screen, so a refresh is needed
			// before the list shows it.
			db.getWritableDatabase().execSQL("INSERT INTO IMEI_DATA VALUES('ID','PASS','','0','','','',1)");
		}
		ListView rows = list.findViewById(R.id.listviewScan);
		shadowOf(list).clickMenuItem(R.id.action_refresh);
		StartTest.waitFor(() -> rows.getAdapter().getCount() == 3);
		row(rows, 2).findViewById(R.id.chkDel).performClick();
		shadowOf(list).clickMenuItem(R.id.action_del);
		OfflineScanTest.clickOk();
		StartTest.waitFor(() -> rows.getAdapter().getCount() != 3);
		// Only the one marked row is gone from the database: 3 rows become 2.
		assertEquals(2, OfflineScanTest.savedCount(list));
	}

	@Test
	public void theShownListChangesOnlyOnTheMainThread() throws Exception {
		act_ScanneView list = openWith("A1", "B2");
		OfflineScanTest.submit(OfflineScanTest.open(), "C3");
		List<Thread> workers = new ArrayList<>();
		// Background work is moved to real threads so its end can be awaited while the main looper
		// stays untouched.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread worker = new Thread(task);
			workers.add(worker);
			worker.start();
		});
		shadowOf(list).clickMenuItem(R.id.action_refresh);
		for (Thread worker : workers) {
			worker.join();
		}
		ListView rows = list.findViewById(R.id.listviewScan);
		// After the workers finish the adapter still holds 2 rows; the third appears only once the
		// main looper runs.
		assertEquals(2, rows.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		assertEquals(3, rows.getAdapter().getCount());
	}

	/** Saves the codes, oldest first, through the offline screen and opens the list from its badge. */
	public static act_ScanneView openWith(String... codes) throws Exception {
		act_BarcodeScanner scan = OfflineScanTest.open();
		for (String code : codes) {
			OfflineScanTest.submit(scan, code);
			// Keeps each save's stored time distinct, so the newest-first order is not left to
			// ties.
			Thread.sleep(2);
		}
		scan.getWindow().getDecorView().findViewById(R.id.rlayNotilist).performClick();
		act_ScanneView list = Robolectric.buildActivity(act_ScanneView.class,
				shadowOf(scan).getNextStartedActivity()).setup().get();
		ListView rows = list.findViewById(R.id.listviewScan);
		// Idles for the platform's long animation time before waiting for the rows to load.
		ShadowLooper.idleMainLooper(list.getResources().getInteger(android.R.integer.config_longAnimTime),
				TimeUnit.MILLISECONDS);
		StartTest.waitFor(() -> rows.getAdapter().getCount() == codes.length);
		// Robolectric does not lay out list children by itself; populateItems creates them so
		// getChildAt returns rows.
		shadowOf(rows).populateItems();
		return list;
	}

	private static View row(ListView rows, int position) {
		shadowOf(rows).populateItems();
		return rows.getChildAt(position);
	}

	private static String text(ListView rows, int position, int id) {
		return ((TextView) row(rows, position).findViewById(id)).getText().toString().trim();
	}

	/** Whether the list's menu, as the screen prepares it now, shows delete and refresh. */
	private static boolean deleteShows(act_ScanneView list) {
		// A fresh menu inflated from the screen's menu resource shows what onPrepareOptionsMenu
		// decides from the current marks; delete and refresh must agree.
		Menu menu = new MenuBuilder(list);
		list.getMenuInflater().inflate(R.menu.scanview, menu);
		list.onPrepareOptionsMenu(menu);
		assertEquals(menu.findItem(R.id.action_del).isVisible(), menu.findItem(R.id.action_refresh).isVisible());
		return menu.findItem(R.id.action_del).isVisible();
	}
}
