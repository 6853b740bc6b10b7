/*
 * Shows a web page in a WebView and gives it a JavaScript bridge named HybridApp. Through the
 * bridge the page can ask for a barcode scan, read or delete device codes kept in the local
 * IMEI_DATA table, or launch another app with login data. Each bridge call carries the name of a
 * page-side callback, which is either kept in mFuncBarcode or handed to an AsyncTask. The answer
 * goes back by loading a "javascript:fn('status','data')" URL. The database helpers share the mDB
 * helper and the mSQLDb handle. deleDB must run between openTransaction and closeTransaction,
 * because it writes through whatever handle mSQLDb holds.
 */
package com.sec.splus.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sec.splus.R;
import com.sec.splus.barinter.IntentIntegrator;
import com.sec.splus.barinter.IntentResult;
import com.sec.splus.db.DBManager;
import com.sec.splus.util.ConstantSplus;
import com.sec.splus.util.DebugLog;
import com.sec.splus.util.UserDialogs;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class act_WebView extends Activity
{

	/**
	 * Assigned in onCreate; every log line below uses it.
	 */
	private  String 	TAG;

	private  WebView  	mWebView;
	private  ProgressBar mProgBar;
	private  Activity 	mActivity;
	private  Context 	mContext;
	private  UserDialogs mUserDialogs;

	private DBManager 	mDB;
	/**
	 * Handle shared by all DB methods. Each method sets it from mDB and closes it again, so it is
	 * only valid between one method's open and its own finally or closeTransaction.
	 */
	private SQLiteDatabase mSQLDb;

	private final String SC_OK 			= "OK";
	private final String SC_NOK 		= "NOK";

	private final String  SC_SUCCESS = "SUCCESS";
	private final String  SC_ERROR   = "ERROR";

	private String mStrUrl 		= "";
	/**
	 * Name of the page callback for the latest scan or app launch. Set by the bridge and read when
	 * the result is sent back.
	 */
	private String mFuncBarcode = "";
	private String mScanContent = "";
	private String mScanFormat  = "";

	/**
	 * Static, so the login values from the last app-launch bridge call outlive this activity
	 * instance. openApp forwards them as extras.
	 */
	private static String LoginID = "";
	private String NEXSHOP_LOGIN_ID = "NEXSHOP_LOGIN_ID";

	private static String OAUTH_CODE = "";
	private static String NEXSHOP_OAUTH_CODE = "NEXSHOP_OAUTH_CODE";


	/**
	 * Blocks a second scan while one is open. Cleared by showBarCodeScan and set back to true
	 * after onActivityResult replies.
	 */
	private boolean mBarCodeEnable = true;

	@SuppressLint({ "NewApi", "SdCardPath", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_webview);

		TAG = act_WebView.class.getSimpleName();

		mContext      = this;
		mActivity     = this;
		mUserDialogs  = new UserDialogs(mContext, mActivity);

		// Creates the helper before any bridge call can reach the database.
		initDB();

		mWebView = findViewById(R.id.webView);
		mProgBar = findViewById(R.id.progBar);
		mProgBar.setMax(100);
		mProgBar.setProgress(0);
		mProgBar.setVisibility(View.GONE);

		// Registered before the first load so the page's scripts can reach HybridApp as soon as
		// they run.
		mWebView.addJavascriptInterface(new WebAppInterface(mContext), "HybridApp");
		mWebView.setWebViewClient(new SplusWebViewClient());
		mWebView.setWebChromeClient(new SplusWebChromeClient());

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Below KitKat the WebView database path is set explicitly to the app's databases
			// folder.
			mWebView.getSettings().setDatabasePath("/data/data/"+ mWebView.getContext().getPackageName() +"/databases/");
		}

		// Drops cached resources, so every start fetches the page again.
		mWebView.clearCache(true);

		/********* PASSWORD SECURITY MODE *********/
		mWebView.getSettings().setSaveFormData(false);

		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mWebView.getSettings().setSavePassword(false);
		}
		/******************************************/

		/********** Hardware Acceleration ********/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Layer types exist from API 11; there the WebView is drawn in software rather than
			// with hardware acceleration.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		/*****************************************/


		mStrUrl = ConstantSplus.PA_DEFAULTLOCATION.trim();

		DebugLog.d( TAG, "URL :: "+mStrUrl );

		// The host of this URL also decides which links shouldOverrideUrlLoading keeps inside the
		// WebView.
		mWebView.loadUrl(mStrUrl);

	}

	/**
	 * Only the scanner's request code is handled. The status is OK, NOK or CANCEL. For any other
	 * result code it stays empty. The finally block sends the callback in every case, even after
	 * an exception.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		String isSuccess = "";

		DebugLog.d(TAG, "onActivityResult["+requestCode+"]["+resultCode+"]");

		if(IntentIntegrator.REQUEST_CODE == requestCode)
		{
			try {

				// Cleared first so an earlier scan is never sent again if parsing fails.
				mScanContent = "";
				mScanFormat  = "";

				if (resultCode == RESULT_OK)
				{
					DebugLog.d( TAG, "resultCode::RESULT_OK");
					isSuccess = SC_OK;

					IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

					if (scanningResult != null)
					{

								DebugLog.d(TAG, "SCAN::NOT NULL");

								mScanContent = scanningResult.getContents();
								mScanFormat = scanningResult.getFormatName();
								String ErrorLevel = scanningResult.getErrorCorrectionLevel();

								DebugLog.d(TAG, "resultCode::ErrorLevel::[" + ErrorLevel + "]");

								// A result with no content counts as NOK even though the scanner
								// returned RESULT_OK.
								if (mScanContent != null) {
									DebugLog.d(TAG, "mScanContent::" + mScanContent);
									isSuccess = SC_OK;
								} else {
									isSuccess = SC_NOK;
								}

					} else {

								mScanContent = "";
								mScanFormat = "";
								isSuccess = SC_NOK;
					}

				} else if (resultCode == RESULT_CANCELED) {

					DebugLog.d(TAG, "resultCode::RESULT_CANCELED");
					isSuccess = "CANCEL";
				}

			} catch (Exception e) {

				mScanContent = "";
				mScanFormat  = "";
				isSuccess = SC_NOK;

			}finally{

				// escape the scanned text so it stays inside the JavaScript string literal
				String sContent = (mScanContent == null) ? null : mScanContent.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
				// The callback gets status and escaped text. With callback onScan and content 35'1
				// this builds javascript:onScan('OK','35\'1'). A null content is concatenated as
				// the text null.
				String sendFunction = "javascript:"+mFuncBarcode+"('"+isSuccess+"','"+sContent+"')";
				DebugLog.d( TAG, "senfFunction["+sendFunction+"]" );
				mWebView.loadUrl(sendFunction);

				// Lets showBarCodeScan start a new scan.
				mBarCodeEnable = true;

			}
		}
	}


	private void showErrBarCode()
	{

		Toast toast = Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT);
		toast.show();
	}

	private void showBarCode(String _str)
	{

		Toast toast = Toast.makeText(getApplicationContext(), _str, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Returns true without inflating anything, so the menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}


	/**
	 * super is not called, so Back only shows the exit dialog and never walks the WebView history.
	 */
	@Override
	public void onBackPressed()
	{

		mUserDialogs.onAlertDialogForExit("");

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		DebugLog.d( TAG, "onDestroy()" );
		super.onDestroy();
	}


	/**
	 * Deletes files recursively and leaves the directories in place. A null dir means the app
	 * cache directory. If listFiles returns null, the resulting exception is caught and nothing is
	 * deleted.
	 */
	private void clearApplicationCache(java.io.File dir){

		if(dir==null)
			dir = getCacheDir();
		if(dir==null)
			return;

		java.io.File[] fList = dir.listFiles();

		try {

			for (int i = 0; i < fList.length; i++) {
				if (fList[i].isDirectory()) {
					clearApplicationCache(fList[i]);
				} else {
					fList[i].delete();
				}
			}

		} catch (Exception e) {
		}
	}

	@Override
	public java.io.File getCacheDir() {

		DebugLog.d( TAG, "getCacheDir()" );

		// Returns the application context's cache directory, not this activity's own.
		return getApplicationContext().getCacheDir();
	}

	/********************************************************************************************
	 **
	 ** ************************************** DB HANDLER ****************************************
	 **
	 ********************************************************************************************/
	private void initDB()
	{

		DebugLog.d( TAG, "[CREATE DB]" );

		// Builds the helper with version 1 and closes it at once. The object stays in mDB, and
		// each DB method later asks it for a database again.
		mDB = new DBManager(mContext, null, null, 1);

		mDB.close();
	}

	// DB - Read
	private String readDB()
	{
		// Returns a JSON array in DATE order with one key per row, for example [{"IMEI":"A1"}]. It
		// returns "[]" when the table is empty and "" on any error. The other columns are read but
		// not put in the output.
		Cursor cursor = null;
		StringBuilder sbQuery = new StringBuilder();
		String sReturnData = "";

		DebugLog.d( TAG, "[READ DB START]" );

		try {

			mSQLDb = mDB.getReadableDatabase();
			sbQuery.append("SELECT ");
			sbQuery.append("USER_ID,");
			sbQuery.append("USER_PASS,");
			sbQuery.append("IMEI,");
			sbQuery.append("DFLAG,");
			sbQuery.append("SALESDATE,");
			sbQuery.append("RVALUE,");
			sbQuery.append("STYPE,");
			sbQuery.append("DATE ");

			sbQuery.append("FROM IMEI_DATA ");
			sbQuery.append("ORDER BY DATE");

			cursor = mSQLDb.rawQuery(sbQuery.toString(), null);

			int iCount = cursor.getCount();

			DebugLog.d( TAG, "READ DB COUNT ["+ iCount +"]" );

			if(iCount > 0) {

						String sUSER_ID = "";
						String sUSER_PASS = "";
						String sIMEI = "";
						String sDFLAG = "";
						String sSALESDATE = "";
						String sRVALUE = "";
						String sSTYPE = "";
						long sDATE = 0;


						cursor.moveToFirst();
						JSONObject obj = null;
						JSONArray array = new JSONArray();

						String ENCIMEI = "";
						String IMEI = "";

						while (!cursor.isAfterLast()) {

							sUSER_ID = cursor.getString(cursor.getColumnIndex("USER_ID"));
							sUSER_PASS = cursor.getString(cursor.getColumnIndex("USER_PASS"));

							ENCIMEI    = cursor.getString(cursor.getColumnIndex("IMEI"));
							// The column holds Base64 text. It is decoded back to the plain code
							// with the platform default charset.
							IMEI = new String(Base64.decode(ENCIMEI, Base64.DEFAULT));

							sDFLAG = cursor.getString(cursor.getColumnIndex("DFLAG"));
							sSALESDATE = cursor.getString(cursor.getColumnIndex("SALESDATE"));
							sRVALUE = cursor.getString(cursor.getColumnIndex("RVALUE"));
							sSTYPE = cursor.getString(cursor.getColumnIndex("STYPE"));
							sDATE = cursor.getLong(cursor.getColumnIndex("DATE"));

							DebugLog.d( TAG, "IMEI       ["+ IMEI +"]" );

							try {
									obj = new JSONObject();
								obj.put("IMEI", IMEI);
									array.put(obj);
							} catch (JSONException e) {
								DebugLog.d(TAG, "READ DB Err[" + e.getMessage() + "]");
							}

							cursor.moveToNext();
						}

						sReturnData = array.toString();

			}else{

						sReturnData = "[]";

			}

			cursor.close();

		}catch(SQLException ex) {

			DebugLog.d( TAG, "READ DB ERR ["+ ex.getMessage() +"]" );
			sReturnData = "";

		}catch(Exception ex) {

			DebugLog.d( TAG, "READ DB ERR ["+ ex.getMessage() +"]" );
			sReturnData = "";

		}finally {

			// Closes the handle and the helper even after an error, so the next DB method has to
			// open the database again from mDB.
			if(mSQLDb != null) mSQLDb.close();
			if(mDB != null)  mDB.close();

		}

		DebugLog.d( TAG, "[READ DB END]" );

		return sReturnData;
	}

	// DB - Read Count
	private int readDBCount()
	{
		// Runs the same full select as readDB and returns only the cursor's row count, or 0 on any
		// error.
		Cursor cursor = null;
		StringBuilder sbQuery = new StringBuilder();
		int iCount = 0;

		DebugLog.d( TAG, "[READ DB COUNT]" );

		try {

			mSQLDb = mDB.getReadableDatabase();
			sbQuery.append("SELECT ");
			sbQuery.append("USER_ID,");
			sbQuery.append("USER_PASS,");
			sbQuery.append("IMEI,");
			sbQuery.append("DFLAG,");
			sbQuery.append("SALESDATE,");
			sbQuery.append("RVALUE,");
			sbQuery.append("STYPE,");
			sbQuery.append("DATE ");

			sbQuery.append("FROM IMEI_DATA ");
			sbQuery.append("ORDER BY DATE");

			cursor = mSQLDb.rawQuery(sbQuery.toString(), null);
			iCount = cursor.getCount();

			DebugLog.d( TAG, "READ DB COUNT ["+ iCount +"]" );

			cursor.close();

		}catch(SQLException ex) {

			iCount = 0;
			DebugLog.d( TAG, "READ DB COUNT ERR ["+ ex.getMessage() +"]" );

		}catch(Exception ex) {

			iCount = 0;
			DebugLog.d( TAG, "READ DB COUNT ERR ["+ ex.getMessage() +"]" );

		}finally {

			if(mSQLDb != null) mSQLDb.close();
			if(mDB != null)  mDB.close();

		}
		DebugLog.d( TAG, "[READ DB COUNT]" );

		return iCount;
	}

	// DB - Delete
	private void deleDB(String sIMEI)
	{
		// Works only on the handle already in mSQLDb from openTransaction. This method neither
		// opens nor closes it.
		StringBuilder sbQuery = new StringBuilder();
		// null stands for every code; an empty code deletes nothing
		String sWhere = (sIMEI == null) ? "" : Base64.encodeToString(sIMEI.trim().getBytes(), Base64.DEFAULT);


		// A code that is empty after trimming encodes to an empty string, so the method returns
		// without touching the table.
		if( sIMEI != null && sWhere.trim().equals("")) {

			return;

		}else{

			try {

				DebugLog.d(TAG, "DELETE DB sbQuery[" + sbQuery.toString() + "]");

				if (sWhere.equals("")) {

					sbQuery.append("DELETE FROM IMEI_DATA");

				} else {

					// The code is compared in its Base64 form, exactly as encodeToString returns
					// it with DEFAULT flags, so rows must have been stored with the same flags to
					// match.
					sbQuery.append("DELETE FROM IMEI_DATA WHERE IMEI ='");
					sbQuery.append(sWhere);
					sbQuery.append("'");

				}

				// Errors are logged and not rethrown, so one bad row does not stop the loop in
				// DelAsyncTask.
				mSQLDb.execSQL(sbQuery.toString());

			} catch (SQLiteException ex) {

				DebugLog.d(TAG, "DELETE DB ERR[" + ex.toString() + "]");

			} catch (Exception ex) {

				DebugLog.d(TAG, "DELETE DB ERR[" + ex.toString() + "]");

			}
		}
	}
	/********************************************************************************************
	 **
	 ** ********************************* HYBRID HANDLER *****************************************
	 **
	 ********************************************************************************************/

	//======================================
	// Load Samsung Plus
	//======================================
	private void callLoadSamsungPlus()
	{

		// The shorter screen side counts as portrait width. Dividing by densityDpi uses integer
		// division, so 1080 px at 420 dpi gives 2, which is ≤ 2.0 and picks the phone package and
		// URL from resources. A larger result picks the tablet ones.
		int portrait_width_pixel = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		int dots_per_virtual_inch = getResources().getDisplayMetrics().densityDpi;
		float portrait_width_inch = portrait_width_pixel / dots_per_virtual_inch;

		if (portrait_width_inch <= 2.0)
		{
					DebugLog.d( TAG, "DEVICE[Phone]" );
					openApp(mContext.getString(R.string.samsung_plus_phone_pack_name), mContext.getString(R.string.samsung_plus_phone_pack_down_url));

		}else{

					DebugLog.d( TAG, "DEVICE[Tablet]" );
					openApp(mContext.getString(R.string.samsung_plus_tablet_pack_name), mContext.getString(R.string.samsung_plus_tablet_pack_down_url));

		}
	}

	/**
	 * Searches the launcher activities for the first one whose package equals packageName. If none
	 * is found, packageurl is opened with ACTION_VIEW, and a missing handler is ignored. Otherwise
	 * that activity starts in a new task with the stored login id and code as extras. In both
	 * cases the page callback then gets OK.
	 */
	private void openApp(String packageName, String packageurl) {
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		final List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent, 0);
		ResolveInfo findResolveInfo = null;

		for(ResolveInfo resolveInfo: appList){
			DebugLog.d( TAG, "PACK NAME["+resolveInfo.activityInfo.packageName+"]" );
			if(packageName.equals(resolveInfo.activityInfo.packageName)){
				findResolveInfo = resolveInfo;
				break;
			}
		}

		if(findResolveInfo == null)
		{

			Uri uri = Uri.parse(packageurl);
			Intent intentUrl = new Intent(Intent.ACTION_VIEW, uri);
			try{
				mActivity.startActivity(intentUrl);
			}catch(ActivityNotFoundException e){

			}

		}else{

			final ActivityInfo activityInfo = findResolveInfo.activityInfo;
			final Intent intentAct = new Intent();
			intentAct.putExtra(NEXSHOP_LOGIN_ID, LoginID);
			intentAct.putExtra(NEXSHOP_OAUTH_CODE, OAUTH_CODE);
			intentAct.setClassName(activityInfo.applicationInfo.packageName,activityInfo.name);
			intentAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentAct);
		}

		// Without a callback name from a bridge call, nothing is sent to the page.
		if(! mFuncBarcode.equals("") && mFuncBarcode != null)
		{
			// The bridge calls this off the UI thread, where the WebView takes no calls.
			loadOnUiThread("javascript:"+mFuncBarcode+"('OK','')");
		}
	}

	// Loads the url on the UI thread, for callers on the JavaScript bridge's thread
	private void loadOnUiThread(final String url)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}

	// DB Open Transaction
	private void openTransaction()
	{
		// Opens a writable handle into mSQLDb and starts the transaction that the following deleDB
		// calls write into.
		mSQLDb = mDB.getWritableDatabase();
		mSQLDb.beginTransaction();
	}

	// DB Close Transaction
	private void closeTransaction()
	{
		// Marks the transaction successful before ending it, so every delete since openTransaction
		// commits. Then it frees the handle and the helper.
		if(mSQLDb != null)  {
			mSQLDb.setTransactionSuccessful();
			mSQLDb.endTransaction();
			mSQLDb.close();
		}

		if(mDB != null)  mDB.close();
	}

	// DB - Delete rows older than DEL_DATE_AGO days
	private void delTwoWeeks()
	{
		DebugLog.d( TAG, "[DELETE DB 2Weeks AGO START]" );

		// The cutoff is 23:59:59 on the day DEL_DATE_AGO days back; milliseconds keep the current
		// value. With 14, rows from the fourteenth day back and earlier are deleted, and rows from
		// the thirteenth day back are kept.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -ConstantSplus.DEL_DATE_AGO);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);

		DebugLog.d( TAG, "DATE:" + calendar.get(Calendar.YEAR) + ":" + (calendar.get(Calendar.MONTH) + 1) + ":" + calendar.get(Calendar.DATE) );

		long DelDate = calendar.getTimeInMillis();

		try {

			// DATE is compared as epoch milliseconds from getTimeInMillis, so the stored DATE
			// values must use the same unit.
			String sQuery = "DELETE FROM IMEI_DATA WHERE DATE = " + DelDate + " OR DATE < " + DelDate;

			mSQLDb = mDB.getWritableDatabase();
			mSQLDb.beginTransaction();
			mSQLDb.execSQL(sQuery);
			mSQLDb.setTransactionSuccessful();
			mSQLDb.endTransaction();

		} catch (SQLiteException ex) {

			DebugLog.d(TAG, "ERR[" + ex.toString() + "]");

		} catch (Exception ex) {

			DebugLog.d(TAG, "ERR[" + ex.toString() + "]");

		}finally {

			// Ends a transaction left open by an exception without marking it successful, so that
			// delete is rolled back.
			if(mSQLDb != null && mSQLDb.isOpen() && mSQLDb.inTransaction()) mSQLDb.endTransaction();
			if(mSQLDb != null) mSQLDb.close();
			if(mDB != null)  mDB.close();

		}

		DebugLog.d( TAG, "[DELETE DB 2Weeks AGO END]" );
	}

	// SEND RESULT DATA
	class SendAsyncTask extends AsyncTask<String, String, String> {

		private String sFunction;
		private String sJsonData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Only the first parameter, the callback name, is used. The task always returns
			// SUCCESS; the real outcome travels in sJsonData, where "" marks a read error.
			String sResult = SC_ERROR;
			int i_params = 0;

			if(params!= null) {

				for(String s:params) {

					switch(i_params){
						case 0: sFunction   = s; break;
						default:
					}

					i_params++;
				}
			}

			sJsonData = readDB();
			sResult = SC_SUCCESS;

			return sResult;

		}

		@Override
		protected void onPostExecute(String _result) {

			// A non-empty JSON array is sent with OK, and an error is sent as NOK with empty data.
			// The JSON uses double quotes, so it fits inside the single-quoted argument.
			if(! sJsonData.equals("")) {

				String sendFunction = "javascript:"+sFunction+"('OK','"+sJsonData+"')";
				DebugLog.d(TAG, "SEND sendFunction::" + sendFunction);
				mWebView.loadUrl(sendFunction);

			}else{

				String sendFunction = "javascript:"+sFunction+"('NOK','"+sJsonData+"')";
				DebugLog.d( TAG, "SEND sendFunction::"+sendFunction );
				mWebView.loadUrl(sendFunction);

			}

		}
	}

	// DELETE DATA
	class DelAsyncTask extends AsyncTask<String, String, String> {

		private String sFunction;
		private String sJson;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String sResult = SC_ERROR;
			// Parameters are the callback name and either the word ALL or a JSON array of objects
			// with an IMEI key, such as [{"IMEI":"A1"}].
			int i_params = 0;

			if(params!= null) {

				for(String s:params) {

					switch(i_params){
						case 0: sFunction   = s; break;
						case 1: sJson = s; break;
						default:
					}

					i_params++;
				}
			}

			// ALL clears the whole table in one committed transaction.
			if(sJson.equals("ALL")) {

				openTransaction();

				deleDB(null);

				closeTransaction();

			}else {

				try {

					// All deletes share one transaction, which closeTransaction commits only after
					// every entry has been processed.
					JSONArray contacts = new JSONArray(sJson);
					openTransaction();

					for (int i = 0; i < contacts.length(); i++) {
						JSONObject c = contacts.getJSONObject(i);
						String IMEI = c.getString("IMEI");

						DebugLog.d( TAG, "DELETE IMEI::"+IMEI );
						deleDB(IMEI);

					}

					closeTransaction();

				} catch (final JSONException e) {
					e.printStackTrace();
					// An entry without IMEI rolls the deletes back and frees the database.
					if (mSQLDb != null && mSQLDb.isOpen() && mSQLDb.inTransaction()) {
						mSQLDb.endTransaction();
						mSQLDb.close();
						mDB.close();
					}
					sResult = SC_ERROR;
					return sResult;
				}
			}

			sResult = SC_SUCCESS;

			return sResult;

		}

		@Override
		protected void onPostExecute(String _result) {

			// An empty callback name means no reply is sent.
			if( ! sFunction.equals("")) {

				String sendFunction = "";

				if(_result.equals(SC_SUCCESS)) {

					sendFunction = "javascript:" + sFunction + "('" + SC_OK + "','')";

				}else{

					sendFunction = "javascript:" + sFunction + "('" + SC_NOK + "','')";

				}
				DebugLog.d( TAG, "DELETE sendFunction::"+sendFunction );
				mWebView.loadUrl(sendFunction);
			}
		}
	}

	/**
	 * JAVASCRIPT INTERFACE
	 **/
	public class WebAppInterface
	{
		/**
		 * Context the bridge's toasts are shown with.
		 */
		Context clsContext;

		public WebAppInterface(Context _Context)
		{
			clsContext = _Context;
		}

		// Launch Samsung Plus with the login data
		@JavascriptInterface
		public void callSamsungPlus(String _function, String _Param)
		{

			// Keeps the callback and the two login fields for openApp. If a field fails to parse,
			// it and any later field keep their earlier static values, and the launch still goes
			// ahead.
			DebugLog.d( TAG, "callSamsungPlus" );
			mFuncBarcode = _function.trim();

			try {
				JSONObject mainObject = new JSONObject(_Param);
				LoginID = mainObject.getString(NEXSHOP_LOGIN_ID);
				OAUTH_CODE = mainObject.getString(NEXSHOP_OAUTH_CODE);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			callLoadSamsungPlus();
		}

		// Barcode Scan IMEI
		@JavascriptInterface
		public void getScanBarcode(String _function, String _Param)
		{

			// On API 23 and later a scan starts only if camera permission is already granted.
			// Otherwise the permission is requested with code 1, and this call sends no reply, so
			// the page has to call again.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					DebugLog.d( TAG, "getScanBarcode" );

					mFuncBarcode = _function.trim();
					if (!mFuncBarcode.equals("") && mFuncBarcode != null) {

						showBarCodeScan();
					}
				} else {
					ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 1);
				}
			}else{
				DebugLog.d( TAG, "getScanBarcode" );

				mFuncBarcode = _function.trim();
				if (!mFuncBarcode.equals("") && mFuncBarcode != null) {

					showBarCodeScan();
				}
			}
		}

		// get IMEI SCAN Data
		@JavascriptInterface
		public void getIMEIScanData(String _function, String _param)
		{

			DebugLog.d( TAG, "SERVER CALL ==>getIMEIScanData["+_function+"]["+_param+"]" );

			// The table is read in the background and the reply comes from
			// SendAsyncTask.onPostExecute. _param is only logged.
			if(! _function.equals("")  &&  _function != null) {

				// Send IMEI Data
				new SendAsyncTask().execute(_function);

			}
		}

		// delete IMEI SCAN Data
		@JavascriptInterface
		public void delIMEIScanData(String _function, String _param)
		{

			DebugLog.d( TAG, "SERVER CALL ==>delIMEIScanData["+_function+"]["+_param+"]" );

			if(! _function.equals("") && _function != null) {

				// An empty parameter gets NOK back at once, and the table is not touched.
				if (!_param.equals("") && _param != null) {

					// Delete IMEI Data
					new DelAsyncTask().execute(_function, _param);

				} else {

					loadOnUiThread("javascript:" + _function + "('" + SC_NOK + "','')");

				}
			}

		}

		@JavascriptInterface
		public void getMessage(String _param_a, String _param_b)
		{

			DebugLog.d( TAG, "getScanBarcode_D" );
			DebugLog.d( TAG, "getMessage"+ "["+_param_a+"]["+_param_b+"]" );

			// Shows both arguments in a toast, then calls the function named by _param_b with a
			// fixed string.
			String str = _param_a+"\n"+ _param_b;
			showToast(str);
			loadOnUiThread("javascript:" + _param_b + "('Android CallBack')");

		}

		private void showBarCodeScan()
		{
			// Does nothing while a scan is already open. onActivityResult reopens the gate.
			if(mBarCodeEnable) {

				DebugLog.d(TAG, "SEND SCANE START()::");

				mBarCodeEnable = false;

				// Converts 350 × 35 dp to pixels; at a density of 3.0 this gives 1050 × 105. All
				// three branches below pass this same size.
				int wt_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());
				int ht_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

				DebugLog.d(TAG, "BARSCREEN:["+wt_px+","+ht_px+"]");

				IntentIntegrator scanIntegrator = new IntentIntegrator(mActivity);

				if (ConstantSplus.DIP_W == 320){

					if (ConstantSplus.DIP_H < 427){

						scanIntegrator.addExtra("SCAN_WIDTH", wt_px);
						scanIntegrator.addExtra("SCAN_HEIGHT", ht_px);

					}else{

						scanIntegrator.addExtra("SCAN_WIDTH", wt_px);
						scanIntegrator.addExtra("SCAN_HEIGHT", ht_px);

					}

				} else {

					scanIntegrator.addExtra("SCAN_WIDTH", wt_px);
					scanIntegrator.addExtra("SCAN_HEIGHT", ht_px);

				}

				// The scanner keeps its result on screen for 2000 ms. The value is passed as a
				// long.
				scanIntegrator.addExtra("RESULT_DISPLAY_DURATION_MS", 2000L);
				// Restricts the scan to the format list that IntentIntegrator holds in this
				// constant.
				scanIntegrator.initiateScan(IntentIntegrator.SAMSUNG_CODE_TYPES);

				DebugLog.d(TAG, "SEND SCANE >> ************************");
			}
		}

		@SuppressLint("ShowToast")
		private void showToast(final String _str)
		{
			// The toast is posted as a Runnable through a Handler created on the calling thread.
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
				@Override
				@SuppressLint("ShowToast")
				public void run() {

					Toast.makeText(clsContext, _str, Toast.LENGTH_SHORT).show();

				}
			});
		}
	}

	/*** WebViewClient ***/
	public class SplusWebViewClient extends WebViewClient
	{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			DebugLog.d( TAG, "START_PAGE" );
			// Resets the bar for each new page. onProgressChanged then fills it up to the max of
			// 100 set in onCreate.
			mProgBar.setProgress(0);
			mProgBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returns true for every URL, so the WebView never follows a link on its own. mailto
			// opens a send intent with a fixed address, subject and body, ignoring what the link
			// holds. sms, tel and geo go to other apps. Same-host URLs are loaded explicitly, and
			// all others go to an outside viewer.
			if (url.startsWith("mailto:")) {

				String body = "Enter your Question, Enquiry or Feedback below:\n\n";
				Intent mail = new Intent(Intent.ACTION_SEND);
				mail.setType("application/octet-stream");
				mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"email address"});
				mail.putExtra(Intent.EXTRA_SUBJECT, "Subject");
				mail.putExtra(Intent.EXTRA_TEXT, body);
				startActivity(mail);

			}else if (url.startsWith("sms:")) {

				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				startActivity(i);

			}else if (url.startsWith("tel:")) {

				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(i);

			}else if (url.startsWith("geo:")) {

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);

			}else if (Uri.parse(url).getHost() != null && Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(mStrUrl).getHost())) {

				view.loadUrl(url);

			}else {

				// Other sites open in the browser, away from the HybridApp bridge.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					DebugLog.d(TAG, "NO BROWSER[" + url + "]");
				}
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			DebugLog.d( TAG, "END_PAGE" );
			mProgBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);

		}

		@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			try {

				DebugLog.d(TAG, "onReceivedError:: errorCode[" + errorCode + "] description["+description+"]");
				// Clears the page, then shows the load-failure dialog. Any exception while doing
				// so is only logged.
				mWebView.loadUrl("");
				mUserDialogs.onAlertDialogSingle(mContext.getString(R.string.m_webview_Load_fail), true);

			} catch(Exception e) {

				DebugLog.d(TAG, "onReceivedError::" + e.getMessage());

			}
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

			super.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	/*** WebChromeClient ***/
	public class SplusWebChromeClient extends WebChromeClient
	{

		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			// progress runs from 0 to 100, which matches the setMax(100) in onCreate.
			mProgBar.setProgress(progress);
		}

		@Override
		public boolean	onJsAlert(WebView view, String url, String message, JsResult result)
		{
			DebugLog.d( TAG, "message onJsAlert ["+ message+"]" );
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

			DebugLog.d( TAG, consoleMessage.message() + " -- From line "
					+ consoleMessage.lineNumber() + " of "
					+ consoleMessage.sourceId() );

			// Returns true only when DEBUGLOG_YN is "Y". That marks the message as handled, so the
			// WebView does not log it itself as well.
			return ConstantSplus.DEBUGLOG_YN.equals("Y");
		}
	}

}
