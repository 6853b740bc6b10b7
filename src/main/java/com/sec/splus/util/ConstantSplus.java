/*
 * Shared, mostly static values read across the app: preference names and keys, feature switches,
 * result codes, URLs and screen sizes. The final fields are fixed. The non-final statics act as
 * global state: other classes assign and read them at runtime, for example Util.getConvertURL
 * reading AREA_URL and DeviceUtil.getViewSize writing DIP_W and DIP_H.
 */
package com.sec.splus.util;

public class ConstantSplus {
	
	// MAIN INFORMATION //
	
	public static final String PREF_NAME = "com.sec.splus";
	/**
	 * DebugLog only writes to logcat when this equals exactly "Y"; any other value silences every
	 * DebugLog call.
	 */
	public static final String DEBUGLOG_YN = "N";
	
	//=========== PREFERENCE KEY NAME =============//
	public static final String KEY_AN_LANGUAGE = "anlanguage";
	public static final String KEY_AN_COUNTRY = "anCountry";
	public static final String KEY_AN_AREA = "anArea";
	public static final String KEY_AN_SCREEN = "anScreen";
	public static final String KEY_AN_VERSIONNAME = "anVersionName";
	public static final String KEY_AN_VERSIONCODE = "anVersionCode";
	public static final String KEY_AN_REGIONAL_HQ = "anSelectRegionalHQ";
	
	public static boolean OFFLINE_ENABLE = false;
	public static boolean BAR_CODE_TEST = false;
	public static final String SCAN_MENU_TEST_YN = "N";							// It is an item about "Scan Test"
	public static final String BARCODE_SCAN_MENU_YN = "N";						// It is an item about Bar code 
	
	/**
	 * 24 * 14 gives 336 hours, the same span as DEL_DATE_AGO in days.
	 */
	public static int DEL_TIME_AGO = 24*14;										// two weeks, in hours
	public static int DEL_DATE_AGO = 14;										// by days
	public static String DEL_TWO_WEEKS_AGO_BROADCAST = "com.splus.broadcasr.del";
	public static String VERSION_URL = "mobilewebSEPCO/svc/LoadingSvc.aspx";
	/**
	 * Empty until assigned at runtime; Util.getConvertURL prefixes relative links with it and adds
	 * a "/" between them when it lacks one.
	 */
	public static String AREA_URL = "";
	public static String VERSION_CHECK_URL = "";
	public static String FIRST_PAGE_URL = "";
	/**
	 * 1000 * 10 evaluates to 10000.
	 */
	public static int TIMEOUT_MAX = 1000 * 10 ; 
	
	public static int RESULT_OK = 100;
	public static int RESULT_FAIL = 200;
	public static int RESULT_FAIL_CONNECTION = 500;
	public static int RESULT_NORESPONSE = 900;
	
	public static String PA_PACKAGELOCATION = "";
	public static String PA_DEFAULTLOCATION = "";
	public static String PA_VERSIONNAME = "";
	public static String	PA_VERSIONCODE = "";

	/************************************************
	 * ETC 
	 ***********************************************/
	public static float DIP_W = 0;
	/**
	 * Stays 0 until DeviceUtil.getViewSize runs, which stores the screen width and height in dp
	 * here.
	 */
	public static float DIP_H = 0;
	
}
