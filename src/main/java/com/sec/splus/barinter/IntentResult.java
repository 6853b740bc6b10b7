/*
 * Wraps the scanner library's result so callers read the scanned contents, the format name and the
 * error-correction level through this package's own type; each getter passes straight through.
 */
package com.sec.splus.barinter;

/**
 * The scanner app's answer, as IntentIntegrator.parseActivityResult reads it.
 */
public final class IntentResult {
	private final com.google.zxing.integration.android.IntentResult mResult;

	IntentResult(com.google.zxing.integration.android.IntentResult result) {
		mResult = result;
	}

	public String getContents() {
		return mResult.getContents();
	}

	public String getFormatName() {
		return mResult.getFormatName();
	}

	public String getErrorCorrectionLevel() {
		return mResult.getErrorCorrectionLevel();
	}
}
