/*
 * Static conversion helpers for numbers, times, URLs and masked text. Most swallow exceptions and
 * return a fallback such as 0, "0" or "" instead of throwing. getConvertURL depends on
 * ConstantSplus.AREA_URL having been set before it is called.
 */
package com.sec.splus.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
private static String TAG = Util.class.getSimpleName();
	
	/**
	 * Returns 0 for null, empty or non-numeric input, so "12" gives 12 but "abc" gives 0.
	 */
	public static int StrToInt(String inData){
		int rInt=0;
		try{
			
			rInt = Integer.parseInt(inData);
		}catch(Exception e){
		}
		return rInt;
	}
	public static String IntToStr(int inData){
		String rInt="0";
		try{
			rInt = Integer.toString(inData);
		}catch(Exception e){
		}
		return rInt;
	}
	public static String IntToCommaStr(int inData){
		// Groups thousands, so 1234567 becomes "1,234,567" and 0 stays "0".
		DecimalFormat Commas = new DecimalFormat("#,###,##0");
		String result_int = Commas.format(inData);
		return result_int;
	}
	public static String LongToStr(Long longData){
		String rLong="0";
		try{
			// A null Long throws while unboxing; the catch keeps the default "0".
			rLong = Long.toString(longData);
		}catch(Exception e){
		}
		return rLong;
	}
	public static Long StrToLong(String longData){
		long rlong=0;
		try{
			
			// As with StrToInt, null or unparsable input yields 0.
			rlong = Long.parseLong(longData);
		}catch(Exception e){
		}
		return rlong;
	}
	
	
	public static long nowLongDate(){
		long lNow = System.currentTimeMillis();
		return lNow;
	}
	
	
	public static String nowStrDate(long lNow){
		// Formats epoch milliseconds with the device's default time zone.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strNow = sdfNow.format(lNow);
		return strNow;
	}
	public static String getConvertURL(String sURL){
		String rURL="";
		try{
			// An empty sURL throws here and a null one throws on this call; both are caught and
			// return "".
			String sURLFirst = sURL.substring(0,1);
			String stHttpAndHttps = sURL.substring(0,Math.min(8, sURL.length()));
			
			DebugLog.d(TAG, "getConvertURL:ConstantSplus.AREA_URL::["+ ConstantSplus.AREA_URL + "]");
			DebugLog.d(TAG, "getConvertURL:getConvertURL         ::["+ sURL + "]");
			DebugLog.d(TAG, "getConvertURL:sURLFirst              ::["+ sURLFirst + "]");
			DebugLog.d(TAG, "getConvertURL:stHttpAndHttps         ::["+ stHttpAndHttps + "]");
			
			// Only the first eight characters are checked, so any link starting with "http" is
			// returned unchanged.
			if(stHttpAndHttps.contains("https") || stHttpAndHttps.contains("http")){
				rURL = sURL;
			}else{
				if(sURLFirst.equals("/")){
					sURL = sURL.replaceFirst("/", "");
				}
				int iLen = ConstantSplus.AREA_URL.length();
				int	LastIndex = ConstantSplus.AREA_URL.lastIndexOf('/');
				
				DebugLog.d(TAG, "ConstantSplus.AREA_URL::LastIndex iLen["+iLen+"] LastIndex[" + LastIndex + "]");
				// lastIndexOf equals length - 1 only when AREA_URL ends in "/"; otherwise a "/" is
				// inserted between the two parts.
				if(LastIndex == (iLen-1)){
					rURL = ConstantSplus.AREA_URL + sURL;
				}else{
					rURL = ConstantSplus.AREA_URL + "/"+ sURL;
				}
				DebugLog.d(TAG, "getConvertURL:return["+ rURL + "]");
			}
		}catch(Exception e){
			DebugLog.d(TAG, "getConvertURL:Err["+ e.getMessage() + "]");
		}finally{
			DebugLog.d(TAG, "getConvertURL:Return["+ rURL + "]");
			DebugLog.d(TAG, "**********************************");
		}
		return rURL;
	}
	
	public static Date nowDate(){
		Date currentTime = new Date();
		return currentTime;
	}
	
	public static Date convertStrToDate(String strDate){
		// This method perform to change YYYYMMDDHHmmss(String) to Date format
		String str = strDate;		
		// Expects at least 12 characters in YYYYMMDDHHmmss layout; shorter input throws
		// StringIndexOutOfBoundsException, which is not caught here.
		String YEAR = str.substring(0, 4);
		String MONTH = str.substring(4, 6);
		String DAY = str.substring(6, 8);
		
		String HOUR = str.substring(8, 10);
		String MINUTE = str.substring(10, 12);
		String SECOND = str.substring(12);

		SimpleDateFormat format = null;
		Date dRecvDate = null;
		
		// Reorders the parts into MM/dd/yyyy HH:mm:ss; if parsing fails, the stack trace is
		// printed and null is returned.
		String dtStart = MONTH + "/" + DAY + "/" + YEAR + " " + HOUR + ":" + MINUTE + ":" + SECOND;
		format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		try {
			dRecvDate = format.parse(dtStart);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return dRecvDate;
	}
	
	public static String strPassLine(String inStr){
		String str;
		str ="";
		try{
			
			int iTextLenth = 5;
			int iAstric=0;
			// Under 6 characters, everything is masked, so "abc" becomes "***".
			if(inStr.length()<6){
				iAstric = inStr.length(); 
				for(int i=0;i <iAstric;i++){
					str += "*";
				}
			}else if(inStr.length()<11){
				str = "*****";
				// For 6 to 10 characters this is substring(5), so "abcdefgh" becomes "*****fgh".
				str += inStr.substring(inStr.length()-(inStr.length()-5));
			}else{
				// From 11 characters on, all but the last five are masked; a 12-character input
				// gets 7 stars and its last 5 characters.
				iAstric = ((iTextLenth<inStr.length())?iTextLenth:inStr.length());
				iAstric = inStr.length() -iAstric; 
				for(int i=0;i <iAstric;i++){
					str += "*";
				}
				str += inStr.substring(inStr.length()-iTextLenth);
			}
		}catch(Exception e){
			// Any failure, such as null input, returns a fixed mask of eleven stars.
			str="***********";
		}
		
		return str;
	}
}
