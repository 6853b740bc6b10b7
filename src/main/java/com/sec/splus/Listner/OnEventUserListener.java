/*
 * Callback interface for reporting a result, either as a single integer code or with full
 * work-result and error details.
 */
package com.sec.splus.Listner;

public interface OnEventUserListener {

	public void onEvent(int result);

	public void onEvent(int workKind, int resultCode, String strResultCode, String strResultMessage,
			String strVersion, String strURL, int errKind, String errMessage);

}
