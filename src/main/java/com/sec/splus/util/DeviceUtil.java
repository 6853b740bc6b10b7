/*
 * Reads device facts through the stored Context: screen size in dp, this app's PackageInfo, and
 * the system locale. getViewSize publishes its result into ConstantSplus statics, getPackageInfo
 * returns a value, and getCountryCode only logs.
 */
package com.sec.splus.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceUtil {

	private String TAG = DeviceUtil.class.getSimpleName();
	
	/**
	 * Every method dereferences this, so only the constructors that take a Context produce a
	 * usable instance.
	 */
	Context mContext;
	Activity mActivity;
	
	public DeviceUtil(){
		
	}
	
	public DeviceUtil(Context _Context){
		mContext = _Context;
	}
	public DeviceUtil(Context _Context, Activity _Activity){
		mContext = _Context;
		mActivity = _Activity;
	}
	
	// Pixcel Size & Dip(DPI) Changer
	public void getViewSize(){
		DebugLog.d(TAG, "******* SCREEN INFORMATION *******");
		// 픽셀 밀도 dpi (Density independent Pixel)  
		// 160dpi 인 디바이스에서 1dp는 1픽셀 160화소  
		// 320dpi 인 디바이스에서 1dp는 1픽셀 320화소   
		DisplayMetrics Metrics = mContext.getResources().getDisplayMetrics();
		float PixWidth = Metrics.widthPixels;
		float PixHeight = Metrics.heightPixels;
		float DensityDevice = Metrics.density;
		float DensityDeviceDpi = Metrics.densityDpi;
		// DIP문제 해결을 위한 픽셀 계산 방법
		float dipWidth = Metrics.widthPixels / Metrics.density;
		float dipHeight = Metrics.heightPixels / Metrics.density;
		// Stored globally so other code can read the dp size without holding a DeviceUtil.
		ConstantSplus.DIP_W = dipWidth;
		ConstantSplus.DIP_H = dipHeight;
		
		DebugLog.d(TAG, "Pix w[" + PixWidth + "] h[" + PixHeight + "]");
		DebugLog.d(TAG, "density    [" + DensityDevice + "]");
		DebugLog.d(TAG, "densitydpi [" + DensityDeviceDpi + "]");
		DebugLog.d(TAG, "Dip w[" + dipWidth + "] h[" + dipHeight + "]");
		DebugLog.d(TAG, "*********************************");
	}

	// Version Check
	public PackageInfo getPackageInfo() {
		// 버전확인
		PackageInfo pi = null;
		try {
			// Flags 0 request the basic package info; a NameNotFoundException leaves pi null, so
			// callers must handle null.
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pi;
	}
	public void getCountryCode() {
		// 국가확인
		Locale systemLocale = mContext.getResources().getConfiguration().locale;
		
		String strDisplayCountry = systemLocale.getDisplayCountry();
		String strCountry = systemLocale.getCountry();
		String strLanguage = systemLocale.getLanguage();
		
		// The locale values are only logged; nothing is stored or returned.
		DebugLog.d(TAG, strDisplayCountry + "||" + strCountry + "||" + strLanguage);
	}
}
