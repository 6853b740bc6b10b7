package com.sec.splus.barinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The app's adapter over the scanner app's intent protocol. The launch and the parsing of the
 * answer are handed to ZXing's android-integration.
 */
public class IntentIntegrator {
	public static final int REQUEST_CODE = com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE;

	public static final List<String> TARGET_ALL_KNOWN =
			com.google.zxing.integration.android.IntentIntegrator.TARGET_ALL_KNOWN;

	/**
	 * The one-dimensional formats that the thin scan window is made for.
	 */
	public static final Collection<String> SAMSUNG_CODE_TYPES =
			Collections.unmodifiableList(Arrays.asList("CODE_128", "CODE_39"));

	private final com.google.zxing.integration.android.IntentIntegrator mIntegrator;

	public IntentIntegrator(Activity _Activity) {
		mIntegrator = new com.google.zxing.integration.android.IntentIntegrator(_Activity);
	}

	public void addExtra(String key, Object value) {
		mIntegrator.addExtra(key, value);
	}

	/**
	 * Returns the dialog that offers the scanner app when none is installed, else null.
	 */
	public AlertDialog initiateScan(Collection<String> desiredBarcodeFormats) {
		return mIntegrator.initiateScan(desiredBarcodeFormats);
	}

	/**
	 * Null when the request code is not the scanner's; a cancelled scan gives a result without
	 * contents.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		com.google.zxing.integration.android.IntentResult result =
				com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		return result == null ? null : new IntentResult(result);
	}
}
