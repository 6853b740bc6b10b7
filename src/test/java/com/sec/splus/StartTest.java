/*
 * Runs Loading's start button against a local version server serving release files from a
 * temporary folder. A matching version opens the web view on the release's default page, a newer
 * one downloads the package, checks size and signature and opens the installer, and failed
 * connections end in an exit dialog that finishes Loading on OK. Static timeout, area and
 * in-progress flags are reset before each test.
 */
package com.sec.splus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.sec.splus.act.act_WebView;
import com.sec.splus.commun.CheckVersion;
import com.sec.splus.util.ConstantSplus;
import com.sec.splus.util.RbPreference;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import versioncheck.VersionServer;

/** Start from Loading against the version-check stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder release = new TemporaryFolder();
	private VersionServer server;
	private AlertDialog seen;
	/**
	 * The signature the installed app is given in download, so the package's signature can be
	 * compared against it.
	 */
	private final Signature installedSignature = new Signature("0a0b0c0d");

	@Before
	public void reset() throws Exception {
		ConstantSplus.AREA_URL = "";
		// These statics persist between tests; TIMEOUT_MAX is 10 s here and lowered to 1 s in the
		// timeout test.
		ConstantSplus.TIMEOUT_MAX = 1000 * 10;
		CheckVersion.IS_WORKING = false;
		server = new VersionServer(release.getRoot().toPath(), 0);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void sameVersionOpensTheWebViewOnTheDefaultLocation() throws Exception {
		// Version code 1 matches the installed build's code, so no download is offered.
		publish("1", 0);
		String area = "http://127.0.0.1:" + server.getPort();
		Loading loading = start(area);

		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		// The check URL is the area joined to VERSION_URL with a slash, and the default location
		// /index.html loads under the same area.
		assertEquals(area + "/" + ConstantSplus.VERSION_URL, ConstantSplus.VERSION_CHECK_URL);
		assertEquals(100, ((ProgressBar) loading.findViewById(R.id.progBar)).getProgress());
		Intent intent = shadowOf(loading).getNextStartedActivity();
		assertEquals(act_WebView.class.getName(), intent.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		act_WebView web = Robolectric.buildActivity(act_WebView.class, intent).setup().get();
		WebView view = web.findViewById(R.id.webView);
		assertEquals(area + "/index.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void newerVersionDownloadsThePackageAndOpensTheInstaller() throws Exception {
		// Version 2 is newer than the installed 1, and a 2048-byte package with the installed
		// signature passes both download checks.
		Loading loading = download(2048, installedSignature);

		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent installer = shadowOf(loading).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(downloaded()), installer.getData());
		assertEquals(2048, downloaded().length());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void downloadUnder1024BytesFails() throws Exception {
		// 1000 bytes is under the 1024-byte minimum, so the download is refused.
		assertExitDialog(download(1000, installedSignature), R.string.m_apk_down_fail);
	}

	@Test
	public void downloadWithAnotherSignatureFails() throws Exception {
		assertExitDialog(download(2048, new Signature("0f0f")), R.string.m_apk_down_fail);
	}

	@Test
	public void refusedConnectionGivesNoResponseFromServer() throws Exception {
		int port;
		// Binding and closing a server socket yields a local port nothing listens on, so the
		// connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		assertExitDialog(start("http://127.0.0.1:" + port + "/"), R.string.m_conn_fail_response);
	}

	@Test
	public void resultOtherThanOkGivesResponseFailure() throws Exception {
		// The server has no release published, so its answer is not a good result.
		assertExitDialog(start("http://127.0.0.1:" + server.getPort() + "/"), R.string.m_conn_fail_response);
	}

	@Test
	public void noAnswerWithinTimeoutGivesNoResponse() throws Exception {
		ConstantSplus.TIMEOUT_MAX = 1000;
		// This socket listens but never accepts or answers, so the 1 s timeout runs out.
		try (ServerSocket silent = new ServerSocket(0)) {
			assertExitDialog(start("http://127.0.0.1:" + silent.getLocalPort() + "/"), R.string.m_conn_fail_noresponse);
		}
	}

	/** Publishes a release with the given version code and a package file of the given size. */
	private void publish(String versionCode, int apkSize) throws Exception {
		// The properties give the version code and name, where the package is and the page opened
		// after a matching check; with size 0 the package file is empty.
		Files.write(release.newFile("release.properties").toPath(), ("VersionCode=" + versionCode
				+ "\nVersionName=" + versionCode + ".0\nPackageLocation=files/splus.apk\nDefaultLocation=/index.html\n").getBytes());
		Files.write(release.newFile("index.html").toPath(), "<html><body>SPlus</body></html>".getBytes());
		release.newFolder("files");
		Files.write(release.newFile("files/splus.apk").toPath(), new byte[apkSize]);
	}

	private Loading start(String area) {
		// Storing the area first skips the area dialog so start can be pressed at once.
		new RbPreference(RuntimeEnvironment.getApplication()).put("anArea", area);
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		loading.findViewById(R.id.but_start).performClick();
		return loading;
	}

	/** A newer release whose package file the package manager reads with the given signature. */
	private Loading download(int size, Signature signature) throws Exception {
		publish("2", size);
		// The installed package and the downloaded file's archive info both get signatures, so the
		// signature check compares them.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.sec.splus").signatures = new Signature[] {installedSignature};
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.sec.splus";
		archive.signatures = new Signature[] {signature};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setPackageArchiveInfo(downloaded().getPath(), archive);

		Loading loading = start("http://127.0.0.1:" + server.getPort() + "/");
		AlertDialog dialog = awaitDialog();
		assertEquals(loading.getString(R.string.m_apk_down_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return loading;
	}

	private static File downloaded() {
		// The download lands in down_apk under external storage, the path the installer intent
		// points at.
		return new File(Environment.getExternalStorageDirectory().getPath() + "/down_apk", "splus.apk");
	}

	private void assertExitDialog(Loading loading, int message) throws Exception {
		AlertDialog dialog = awaitDialog();
		assertEquals(loading.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(loading.isFinishing());
	}

	/** The next dialog that shows, progress dialogs aside. */
	private AlertDialog awaitDialog() throws Exception {
		// The dialog already returned is skipped so it is not returned twice, and progress dialogs
		// shown during download are passed over.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != seen
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		seen = ShadowAlertDialog.getLatestAlertDialog();
		return seen;
	}

	/** Runs the main looper until the condition holds, for 20 s at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Background threads do the network work; idling runs what they post to the main
			// thread and the short sleep gives them time.
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}
}
