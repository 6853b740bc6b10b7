/*
 * Wrappers around android.util.Log that forward tag and message only while
 * ConstantSplus.DEBUGLOG_YN is "Y"; otherwise each call does nothing.
 */
package com.sec.splus.util;

import android.util.Log;

public class DebugLog {
	public static void i(String tag, String sMsg) {
		if (ConstantSplus.DEBUGLOG_YN.equals("Y")) {
			Log.i(tag, sMsg);
		}
	}
	
	public static void w(String tag, String sMsg) {
		if (ConstantSplus.DEBUGLOG_YN.equals("Y")) {
			Log.w(tag, sMsg);
		}
	}
	
	public static void d(String tag, String sMsg) {
		if (ConstantSplus.DEBUGLOG_YN.equals("Y")) {
			Log.d(tag, sMsg);
		}
	}
	
	public static void e(String tag, String sMsg) {
		if (ConstantSplus.DEBUGLOG_YN.equals("Y")) {
			Log.e(tag, sMsg);
		}
	}
}
