package com.sec.splus.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sec.splus.OfflineScanTest;
import com.sec.splus.R;
import com.sec.splus.StartTest;
import com.sec.splus.util.ConstantSplus;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The page's bridge, HybridApp, and the links of act_WebView. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
	private act_WebView web;
	private WebView view;
	private act_WebView.WebAppInterface bridge;

	@Before
	public void open() {
		ConstantSplus.PA_DEFAULTLOCATION = "http://127.0.0.1:8080/index.html";
		web = Robolectric.buildActivity(act_WebView.class).setup().get();
		view = web.findViewById(R.id.webView);
		bridge = (act_WebView.WebAppInterface) shadowOf(view).getJavascriptInterface("HybridApp");
	}

	@Test
	public void scanBarcodeWithCameraPermissionAnswersThePage() {
		OfflineScanTest.installScanner();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		bridge.getScanBarcode("onScan", "");
		ShadowActivity.IntentForResult launch = shadowOf(web).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", launch.intent.getAction());
		shadowOf(web).receiveResult(launch.intent, Activity.RESULT_OK, OfflineScanTest.scanned("SN0042"));
		assertEquals("javascript:onScan('OK','SN0042')", shadowOf(view).getLastLoadedUrl());

		bridge.getScanBarcode("onScan", "");
		launch = shadowOf(web).getNextStartedActivityForResult();
		shadowOf(web).receiveResult(launch.intent, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:onScan('CANCEL','')", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void scanBarcodeWithoutCameraPermissionAsksForIt() {
		OfflineScanTest.installScanner();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		bridge.getScanBarcode("onScan", "");
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
				shadowOf(web).getNextStartedActivityForResult().intent.getAction());
		assertNull(shadowOf(web).getNextStartedActivityForResult());
		assertEquals(Manifest.permission.CAMERA, shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void savedCodesComeBackDecoded() throws Exception {
		bridge.getIMEIScanData("onData", "");
		StartTest.waitFor(() -> "javascript:onData('OK','[]')".equals(shadowOf(view).getLastLoadedUrl()));

		OfflineScanTest.submit(OfflineScanTest.open(), "A1", "B2");
		bridge.getIMEIScanData("onData", "");
		StartTest.waitFor(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:onData('OK','[{"));
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.contains("{\"IMEI\":\"A1\"}") && url.contains("{\"IMEI\":\"B2\"}"));
	}

	@Test
	public void deleteTakesAListOrAllAndRefusesBadInput() throws Exception {
		OfflineScanTest.submit(OfflineScanTest.open(), "A1", "B2", "C3");
		bridge.delIMEIScanData("onDel", "[{\"IMEI\":\"B2\"}]");
		StartTest.waitFor(() -> "javascript:onDel('OK','')".equals(shadowOf(view).getLastLoadedUrl()));
		assertEquals(2, savedCount());

		bridge.delIMEIScanData("onDel", "not json");
		StartTest.waitFor(() -> "javascript:onDel('NOK','')".equals(shadowOf(view).getLastLoadedUrl()));
		bridge.delIMEIScanData("onOther", "");
		assertEquals("javascript:onOther('NOK','')", shadowOf(view).getLastLoadedUrl());
		assertEquals(2, savedCount());

		bridge.delIMEIScanData("onDel", "[{\"IMEI\":\"A1\"},{\"SN\":\"C3\"}]");
		StartTest.waitFor(() -> "javascript:onDel('NOK','')".equals(shadowOf(view).getLastLoadedUrl()));
		assertEquals(2, savedCount());

		bridge.delIMEIScanData("onDel", "ALL");
		StartTest.waitFor(() -> "javascript:onDel('OK','')".equals(shadowOf(view).getLastLoadedUrl()));
		assertEquals(0, savedCount());
	}

	@Test
	public void partnerAppOpensWithTheLoginOrItsDownloadAddress() {
		String json = "{\"NEXSHOP_LOGIN_ID\":\"user1\",\"NEXSHOP_OAUTH_CODE\":\"code9\"}";
		bridge.callSamsungPlus("onPartner", json);
		Intent download = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(web.getString(R.string.samsung_plus_phone_pack_down_url), download.getDataString());
		assertEquals("javascript:onPartner('OK','')", shadowOf(view).getLastLoadedUrl());

		ComponentName partner = new ComponentName(web.getString(R.string.samsung_plus_phone_pack_name), "partner.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(web.getPackageManager()).addActivityIfNotPresent(partner);
		shadowOf(web.getPackageManager()).addIntentFilterForActivity(partner, launcher);
		bridge.callSamsungPlus("onPartner", json);
		Intent started = shadowOf(web).getNextStartedActivity();
		assertEquals(partner, started.getComponent());
		assertEquals("user1", started.getStringExtra("NEXSHOP_LOGIN_ID"));
		assertEquals("code9", started.getStringExtra("NEXSHOP_OAUTH_CODE"));
	}

	@Test
	public void getMessageToastsAndCallsBack() {
		bridge.getMessage("Hello", "onMessage");
		ShadowLooper.idleMainLooper();
		assertEquals("Hello\nonMessage", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:onMessage('Android CallBack')", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void callsOnTheBridgeThreadAnswerOnTheMainThread() throws Exception {
		String json = "{\"NEXSHOP_LOGIN_ID\":\"user1\",\"NEXSHOP_OAUTH_CODE\":\"code9\"}";
		onBridgeThread(() -> bridge.getMessage("Hello", "onMessage"));
		onBridgeThread(() -> bridge.delIMEIScanData("onDel", ""));
		onBridgeThread(() -> bridge.callSamsungPlus("onPartner", json));
		assertEquals("http://127.0.0.1:8080/index.html", shadowOf(view).getLastLoadedUrl());
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onPartner('OK','')", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void linksOpenTheirAppsOrLoadAndErrorsClose() {
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.shouldOverrideUrlLoading(view, "tel:0212345678");
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());
		client.shouldOverrideUrlLoading(view, "mailto:someone@example.com");
		assertEquals(Intent.ACTION_SEND, shadowOf(web).getNextStartedActivity().getAction());
		client.shouldOverrideUrlLoading(view, "http://127.0.0.1:8080/next.html");
		assertEquals("http://127.0.0.1:8080/next.html", shadowOf(view).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(view, "http://other.example.com/page.html");
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example.com/page.html", browser.getDataString());
		assertEquals("http://127.0.0.1:8080/next.html", shadowOf(view).getLastLoadedUrl());

		web.onBackPressed();
		assertEquals(web.getString(R.string.m_exit_dialog_message), OfflineScanTest.latestMessage());

		client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:8080/next.html");
		assertEquals(web.getString(R.string.m_webview_Load_fail), OfflineScanTest.latestMessage());
		OfflineScanTest.clickOk();
		assertTrue(web.isFinishing());
	}

	/** Runs the call as the page's bridge does, on a thread of its own with a looper. */
	private static void onBridgeThread(Runnable call) throws InterruptedException {
		HandlerThread thread = new HandlerThread("JavaBridge");
		thread.start();
		CountDownLatch done = new CountDownLatch(1);
		new Handler(thread.getLooper()).post(() -> {
			call.run();
			done.countDown();
		});
		done.await();
		thread.quitSafely();
	}

	private int savedCount() {
		return OfflineScanTest.savedCount(web);
	}
}
