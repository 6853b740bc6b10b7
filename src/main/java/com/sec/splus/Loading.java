/*
 * Runs the launch screen. It stores device and package details in preferences and lets the user
 * open settings or the barcode scanner. On start, it walks a timed progress sequence that prepares
 * a download folder, gathers device information and asks CheckVersion for the server's version. A
 * background thread posts a message every 10 ms to proHandler, which advances the shared counter
 * mProAdd one step at a time. The version listener moves the counter on from 90 so the loop can
 * end. finishWork then shows a failure dialog, offers an APK update, or opens the web view; an
 * accepted update is downloaded in an AsyncTask, checked against the installed package's
 * signatures and handed to the system installer.
 */
package com.sec.splus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sec.splus.Listner.OnEventUserListener;
import com.sec.splus.act.act_BarcodeScanner;
import com.sec.splus.act.act_Setting_frg;
import com.sec.splus.act.act_WebView;
import com.sec.splus.act.service.splus_Service;
import com.sec.splus.barinter.IntentIntegrator;
import com.sec.splus.commun.CheckVersion;
import com.sec.splus.db.DBManager;
import com.sec.splus.util.ConstantSplus;
import com.sec.splus.util.DebugLog;
import com.sec.splus.util.DeviceUtil;
import com.sec.splus.util.RbPreference;
import com.sec.splus.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

public class Loading extends Activity {

	private String TAG;
	private Activity mActivity;
	private Context mContext;
	private DeviceUtil mDeviceUtil;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;

	private CheckVersion mCheckVersion;
	private PackageInfo mPackageInfo;

	private String mMessage;
	private String mTitle;

	private OnEventUserListener mOnEventUserListener;
	/**
	 * Cleared only by the version listener when the server version code differs from the installed
	 * one; finishWork then offers the update instead of opening the web view.
	 */
	private boolean mAPKisEnable = true;

	/**
	 * Download folder on external storage, set in progress step 10, so the folder cleanup and the
	 * APK download rely on that step having run first.
	 */
	private String mSave_SdCardPath;

	private ProgressBar mProgBar;
	private Button mBut_start;
	private Button mBut_setting;
	private Button mBut_offline;

	private LinearLayout mLlay_progress;
	private LinearLayout mLlay_setting;

	private static final int SEND_HANDLE_MESSAGE_RUN = 100;
	private static final int SEND_HANDLE_MESSAGE_FINISH = 1000;

	/**
	 * Progress step counter shared by progThread, which loops while it is below 101, and
	 * proHandler, which switches on it; 101 or more means the sequence is over.
	 */
	private int mProAdd;

	private RbPreference mRbPreference;

	private String SUCCESS = "SUCCESS";
	private String FAIL = "FAIL";

	private SQLiteDatabase mSQLDb;
	private DBManager mDB;

	/**
	 * Result code of a failed version check; it stays RESULT_OK unless the listener reports a
	 * non-OK result, which finishWork turns into an exit dialog.
	 */
	private int mFromConn = ConstantSplus.RESULT_OK;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_loading);

		TAG = Loading.class.getSimpleName();

		mDeviceUtil = new DeviceUtil(this, this);

		mProgBar = findViewById(R.id.progBar);

		mLlay_progress = findViewById(R.id.llay_progress);
		mLlay_setting = findViewById(R.id.llay_setting);

		mBut_start = findViewById(R.id.but_start);
		mBut_setting = findViewById(R.id.but_setting);

		mBut_offline = findViewById(R.id.but_offline);

		// The start, setting and offline buttons are shown first; the progress area only appears
		// once startProgress runs.
		mLlay_progress.setVisibility(View.GONE);
		mLlay_setting.setVisibility(View.VISIBLE);

		mProgBar.setMax(100);
		mProgBar.setProgress(0);

		mActivity = this;
		mContext = this;

		// Order matters: getPhoneInformation loads AREA_URL and mPackageInfo, which the checks
		// below, the start button and the version listener all read.
		setUserListener();
		setButton();
		getPhoneInformation();

		initDB();

		DebugLog.d(TAG, " // " + ConstantSplus.OFFLINE_ENABLE + " // ");

		Locale systemLocale = mContext.getResources().getConfiguration().locale;
		String strCountryCode = systemLocale.getCountry();

		// With offline mode disabled, the offline button is shown only when the locale country is
		// KR or TH; with it enabled, the layout's own visibility is kept.
		if (!ConstantSplus.OFFLINE_ENABLE) {
			DebugLog.d(TAG, " // " + strCountryCode + " // ");
			if (strCountryCode.equals("KR")) { // 한국 단말일 경우
				mBut_offline.setVisibility(View.VISIBLE);
			} else if (strCountryCode.equals("TH")) { // 태국 단말일 경우
				mBut_offline.setVisibility(View.VISIBLE);
			} else {
				mBut_offline.setVisibility(View.GONE);
			}
		}

		// An AREA_URL shorter than 10 characters is treated as not configured (the preference
		// default is an empty string), so after 500 ms the user is prompted to go to settings;
		// barcode-test builds skip this.
		if ((ConstantSplus.AREA_URL.length() < 10) && !ConstantSplus.BAR_CODE_TEST) {
			// 화면 천천히 그리기
			Handler mHandler = new Handler();
			mHandler.postDelayed(mDelayTask, 500);
		}

		// Starts the background service only when its AUTO_RESTART flag is not set.
		if (!splus_Service.AUTO_RESTART) {
			startService(new Intent(this, splus_Service.class));
		}

	} // ----- END

	/**
	 * @category 메인 Button
	 */
	private void setButton() {

		/**
		 * @Description 시작하기
		 */
		mBut_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 컨텐츠 지역설정
				if (ConstantSplus.BAR_CODE_TEST) {
					startProgress();
				} else {
					// Same unset-area test as onCreate: the dialog's OK opens settings and its
					// Cancel closes the activity.
					if (ConstantSplus.AREA_URL.length() < 10) {
						mTitle = getString(R.string.m_apk_down_title);
						mMessage = getString(R.string.m_area_check);
						showDownloadDialog(mTitle, mMessage,
								SEND_HANDLE_MESSAGE_RUN);
					} else {
						int iLen = ConstantSplus.AREA_URL.length();
						int LastIndex = ConstantSplus.AREA_URL.lastIndexOf('/');
						DebugLog.d(TAG, "LastIndex iLen[" + iLen + "] LastIndex["
								+ LastIndex + "]");
						// Joins the area URL and the version path with exactly one slash. For a
						// 20-character AREA_URL ending in '/', lastIndexOf returns 19, equal to 20
						// - 1, so nothing is inserted; otherwise a '/' is added between them.
						if (LastIndex == iLen - 1) { // /가 맨 마지막에 있으면
							ConstantSplus.VERSION_CHECK_URL = ConstantSplus.AREA_URL
									+ ConstantSplus.VERSION_URL;
						} else {
							ConstantSplus.VERSION_CHECK_URL = ConstantSplus.AREA_URL
									+ "/" + ConstantSplus.VERSION_URL;
						}

						DebugLog.d(TAG, "VERSION_CHECK_URL["
								+ ConstantSplus.VERSION_CHECK_URL + "]");

						startProgress();
					}
				}
			} // ----- END ONCLICK
		});

		/**
		 * @Description 설정
		 */
		mBut_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSetting();
			} // ----- END ONCLICK
		});

		/**
		 * @Description OFFLINE
		 */
		mBut_offline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoOffline();
			} // ----- END ONCLICK
		});
	} // ----- END setButton

	/**
	 * @category DB 초기화(Create DB, Create Table)
	 */
	private void initDB() {
		DebugLog.d(TAG, " ******* CREATE DB *******");
		// DBManager is built with version 1 and closed straight away; delTwoWeeks later reopens
		// the same helper through getWritableDatabase.
		mDB = new DBManager(mContext, null, null, 1);
		mDB.close();

	}

	/**
	 * @category 2주전 조회기록 자동 삭제
	 */
	private void delTwoWeeks() {
		DebugLog.d(TAG, "[DELETE DB 2Weeks AGO START]");

		Calendar calendar = Calendar.getInstance();
		// The cutoff is now minus DEL_TIME_AGO hours; for example, a value of 336 would put it 14
		// days back.
		calendar.add(Calendar.HOUR, -ConstantSplus.DEL_TIME_AGO);

        DebugLog.d(TAG, "DATE:" + calendar.get(Calendar.YEAR) + ":"
        + (calendar.get(Calendar.MONTH) + 1) + ":"
        + calendar.get(Calendar.DATE));

		// DATE is compared as epoch milliseconds, so every row at or before the cutoff is removed.
		long DelDate = calendar.getTimeInMillis();

		try {

			// 삭제쿼리 생성
			String s = "DELETE FROM IMEI_DATA"
					+ " WHERE "
					+ "DATE = "
					+ DelDate + " OR DATE < "
					+ DelDate;

			// DB삭제
			mSQLDb = mDB.getWritableDatabase();
			// The transaction commits only if execSQL returns. On an exception, the finally block
			// ends it without setTransactionSuccessful, which rolls it back, and the inTransaction
			// check keeps it from being ended twice; both the database and the helper are closed
			// either way.
			mSQLDb.beginTransaction();
			mSQLDb.execSQL(s);
			mSQLDb.setTransactionSuccessful();
			mSQLDb.endTransaction();

		} catch (SQLiteException ex) {
			DebugLog.d(TAG, "ERR[" + ex.toString() + "]");
		} catch (Exception ex) {
			DebugLog.d(TAG, "ERR[" + ex.toString() + "]");
		} finally {
			if (mSQLDb != null) {
				if (mSQLDb.isOpen() && mSQLDb.inTransaction()) mSQLDb.endTransaction();
				mSQLDb.close();
			}
			// DB객체 Close
			if (mDB != null) {
				mDB.close();
			}
		}

		DebugLog.d(TAG, "[DELETE DB 2Weeks AGO END]");
	}

	/**
	 * @category Device 정보취득
	 */
	private void getPhoneInformation() {

		mRbPreference = new RbPreference(mContext);

		// Country, Lang 취득
		Locale systemLocale = mContext.getResources().getConfiguration().locale;
		String strDisplayCountry = systemLocale.getDisplayCountry();

		mPackageInfo = mDeviceUtil.getPackageInfo();

		// Preference에 정보 담기
		mRbPreference.put(ConstantSplus.KEY_AN_COUNTRY,
				strDisplayCountry);
		// The version code is stored as a string through Util.IntToStr, next to the display
		// country and version name.
		mRbPreference.put(ConstantSplus.KEY_AN_VERSIONCODE,
				Util.IntToStr(mPackageInfo.versionCode));
		mRbPreference.put(ConstantSplus.KEY_AN_VERSIONNAME,
				mPackageInfo.versionName);

		// An unset area preference yields an empty string, which the length-under-10 checks treat
		// as not configured.
		ConstantSplus.AREA_URL = mRbPreference.getValue(
				ConstantSplus.KEY_AN_AREA, "");

	}

	/**
	 * @category 버전체크용 Listener설정
	 */
	private void setUserListener() {
		mOnEventUserListener = new OnEventUserListener() {

			@Override
			public void onEvent(int workKind, int resultCode,
					String strResultCode, String strResultMessage,
					String strVersion, String strURL, int errKind,
					String errMessage) {

				// Clears the flag that step 90 of proHandler sets before creating CheckVersion.
				CheckVersion.IS_WORKING = false;

				// Equal version codes add one step (90 to 91), so the sequence runs on to the web
				// view. A differing code, or any non-OK result, jumps mProAdd to 101 and ends
				// progThread's loop at once.
				if (resultCode == ConstantSplus.RESULT_OK) {
					if (mPackageInfo.versionCode != Util
							.StrToInt(ConstantSplus.PA_VERSIONCODE)) { // 버전이 다를경우
						mAPKisEnable = false;
						mProAdd = 101;
					} else {
						mAPKisEnable = true;
						mProAdd++;
					}
				} else {
					mAPKisEnable = true;
					mFromConn = resultCode;
					mProAdd = 101;
				}

			}

			// Advances only one step past 90, so with mFromConn and mAPKisEnable unchanged the
			// sequence still ends in the web view.
			@Override
			public void onEvent(int result) { // PA접속 실패시
				mProAdd++;

				CheckVersion.IS_WORKING = false;
			}
		};
	}

	/**
	 * @category 시작 버튼 클릭시
	 */
	private void startProgress() {
		// 화면처리 및 Message 송신
		mLlay_progress.setVisibility(View.VISIBLE);
		mLlay_setting.setVisibility(View.GONE);

		// progThread is a single Thread field and Thread.start may be called only once on it, so
		// this can begin the sequence only once per activity instance.
		mProAdd = 0;
		progThread.start();
	}

	/**
	 * @category 설정 버튼 클릭시
	 */
	private void gotoSetting() {
		// 설정 화면으로 이동
		Intent SettingActivity = new Intent(mContext, act_Setting_frg.class);
		startActivity(SettingActivity);
		// 화면 전환 효과 세팅
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * @category OFFLINE 버튼 클릭시
	 */
	private void gotoOffline() {
		// 바코드 스캔화면으로 이동
		Intent BarcodeActivity = new Intent(mContext, act_BarcodeScanner.class);
		startActivity(BarcodeActivity);
		// 화면 전환 효과 세팅
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * @category 로딩화면 종료
	 */
	private void finishWork() {
		// Fills the bar whatever its level, since it grows one unit per message rather than per
		// step.
		mProgBar.setProgress(100);

		// A connection failure takes precedence over the version result; the message tells
		// no-response apart from a bad response, and the dialog's OK closes the activity.
		if (mFromConn != ConstantSplus.RESULT_OK) { // 실패시 창띄우기
			mMessage = "";
			if (mFromConn == ConstantSplus.RESULT_NORESPONSE) {
				mMessage = getString(R.string.m_conn_fail_noresponse);
			} else {
				mMessage = getString(R.string.m_conn_fail_response);
			}
			showExitFailDialog(mMessage);
			return;
		}

		// APK파일이 갱신대상일 경우
		if (!mAPKisEnable) {
			mTitle = getString(R.string.m_apk_down_title);
			mMessage = getString(R.string.m_apk_down_message);
			// Code 200 makes the dialog's OK start apkDownload; this dialog variant has no Cancel
			// button.
			showDownloadDialogTemp(mTitle, mMessage,
					200);
			return;
		}

		gotoWebviewAct();
	}

	/**
	 * @category Webview 화면 이동
	 */
	private void gotoWebviewAct() {
		Intent intent = null;

		// Barcode-test builds go straight to the scanner instead of the web view; either way the
		// loading screen is finished, so Back does not return to it.
		if (!ConstantSplus.BAR_CODE_TEST) {
			intent = new Intent(mActivity, act_WebView.class);

		} else {
			intent = new Intent(mActivity, act_BarcodeScanner.class);
		}

		startActivity(intent);

		finish(); // 로딩화면 종료
	} // ----- END gotoWebviewAct

	/**
	 * @category SDCARD Clean
	 */
	public void deleteAllDirFile(String a_path) {

		String mPath = a_path + "/";
		File dir = new File(mPath);

		// list() returns null when the path is not a readable directory, and then nothing is
		// deleted; entries are deleted without recursion, so a non-empty subdirectory stays.
		String[] children = dir.list();
		if (children != null) {

			String filename = "";
			for (int i = 0; i < children.length; i++) {
				filename = children[i];
				File f = new File(mPath + filename);
				if (f.exists())
					f.delete();
			}
		}
	}

	/**
	 * @category APK 파일 다운로드
	 */
	private void apkDownload() {
		// Starts the download off the UI thread; its result is handled in onPostExecute on the UI
		// thread.
		String url = ConstantSplus.PA_PACKAGELOCATION;

		new DownloadFileAsync().execute(url);
	}

	// doInBackground(Params... params), onPostExecute(Result result) 등이
	// 있다.
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("Downloading SPlus file..");
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		// 백그라운드에서 아웃풋 스트림을 작성해주면 됨.
		@Override
		protected String doInBackground(String... aurl) {
			try {
				URL url = new URL(aurl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a typical 0-100%
				// progress bar
				int lengthOfFile = connection.getContentLength();

				// Bytes are read through a fresh url.openStream(), while the connection above
				// serves only for the length.
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(mSave_SdCardPath
						+ "/splus.apk"); // 카드에저장

				byte data[] = new byte[1024]; // 버퍼사이즈 : 1024 byte (1K)

				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;

					// publishing the progress....
					// 전송된 양을 계산하여 UI 쓰레드 업데이트
					if (lengthOfFile > 0) // the server may send no length
						publishProgress("" + (int) ((total * 100) / lengthOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				
				DebugLog.d(TAG, "DeonLoadFile Size ["+lengthOfFile+"]");
				
				// A file under 1 KB, or one whose package name or signing certificates differ from
				// this app's, is reported as FAIL and is not installed.
				if (total < 1024) { // 파일 크기가 너무 작으면 실패로 처리
					return FAIL;
				} else if (!matchesInstalledSignature(mSave_SdCardPath
						+ "/splus.apk")) { // 현재 앱과 패키지/서명이 다르면 실패로 처리
					return FAIL;
				} else {
					return SUCCESS; // 정상수행
				}

			} catch (Exception e) {
				DebugLog.d(TAG, "DOWNLOAD ERR[" + e.toString() + "]");
			}
			return FAIL;
		}

		// 프로그레스 다이얼로그 업데이트
		protected void onProgressUpdate(String... progress) {
			// Progress values arrive as strings from publishProgress and are parsed back into ints
			// from 0 to 100.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		// 다 작성되면 실행
		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();

			// On SUCCESS the file goes to the system installer with the package-archive MIME type
			// and the loading screen closes; on FAIL an exit dialog is shown.
			if (result.equals(SUCCESS)) {
				// 다운로드한 APK 설치
				File file = new File(mSave_SdCardPath, "splus.apk");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
				finish();

			} else {
				showExitFailDialog(getString(R.string.m_apk_down_fail));
			}

		}
	}

	/**
	 * Reads the downloaded archive's package info and compares it with the installed package: the
	 * names must match and the two signature sets must be equal. Set comparison ignores order and
	 * duplicates; a missing archive, empty signatures or any exception yields false.
	 */
	private boolean matchesInstalledSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/***
	 * @category 바코드 APK install
	 */
	@SuppressLint("WorldReadableFiles")
	private void launchCaptureActivityFromAsset() {

		String SCANNER_APK = "CaptureActivity.apk";

		// asset의 CaptureActivity.apk 파일을 복사
		try {

			// Copies the bundled scanner APK into app-private file storage in 1 KB chunks, then
			// hands it to the installer and finishes; any failure is swallowed and the activity
			// stays open.
			InputStream is = getAssets().open(SCANNER_APK);
			FileOutputStream fos = openFileOutput(SCANNER_APK,
					Context.MODE_WORLD_WRITEABLE
							| Context.MODE_WORLD_READABLE);

			byte buffer[] = new byte[1024];
			int byteRead = -1;
			while ((byteRead = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteRead);
			}
			fos.close();

			File apk = getFileStreamPath(SCANNER_APK);
			Uri uri = Uri.fromFile(apk);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			startActivity(intent);
			finish();

		} catch (Exception e) {
		}
	}

	/***
	 * @category 마켓에서 APK install
	 */
	private void launchCaptureActivityFromMarket() {

		String packageName;
		// Prefers the ZXing package when IntentIntegrator lists it, otherwise the first known
		// target.
		if (IntentIntegrator.TARGET_ALL_KNOWN
				.contains("com.google.zxing.client.android")) {
			packageName = "com.google.zxing.client.android";
		} else {
			packageName = IntentIntegrator.TARGET_ALL_KNOWN.get(0);
		}

		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// 바코드 리더가 설치되어 있지 않은 경우 작업을 종료
		finish();
		// The activity is already finished before the store is launched; when no app handles
		// market links, the exception is ignored and nothing opens.
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		DebugLog.d(TAG, "onBackPressed()"+"::mProAdd ["+mProAdd+"]");
		// Back asks to exit only while mProAdd is 0, before startProgress runs. Once the sequence
		// has started Back is ignored, and since super is never called, Back never closes the
		// activity directly.
		if (mProAdd < 1) { // 다른 프로세스 진행 중이면 예외처리
			showDownloadDialog(getString(R.string.app_name), getString(R.string.m_exit_dialog_message), SEND_HANDLE_MESSAGE_FINISH);
		}

	}

	/**
	 * @category Cache 정리
	 */
	private void clearApplicationCache(File dir) {
		// A null argument means the app cache directory. Subdirectories are emptied recursively
		// but kept, and a null listing throws inside the try and is ignored.
		if (dir == null) {
			dir = getCacheDir();
		}
		if (dir != null) {
			File[] children = dir.listFiles();
			try {
				for (int i = 0; i < children.length; i++) {
					if (children[i].isDirectory()) {
						clearApplicationCache(children[i]);
					} else
						children[i].delete();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @param sTitle
	 * @param sMessage
	 * @param iMessage
	 * @category 에러 메시지 다이얼로그
	 */
	private void showDownloadDialog(String sTitle, String sMessage,
			final int iMessage) {

		final AlertDialog.Builder downloadDialog = new AlertDialog.Builder(
				mActivity);

		downloadDialog.setTitle(sTitle);
		downloadDialog.setCancelable(false);
		downloadDialog.setMessage(sMessage);
		downloadDialog.setPositiveButton(R.string.m_dialog_ok,
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						// iMessage picks the OK action: SEND_HANDLE_MESSAGE_RUN opens settings,
						// 200 downloads the APK, and SEND_HANDLE_MESSAGE_FINISH closes the
						// activity; other values do nothing.
						switch (iMessage) {
						case SEND_HANDLE_MESSAGE_RUN: // 설정 화면 이동
							gotoSetting();
							break;
						case 200: // 버전이 다를때
							apkDownload();
							break;
						case SEND_HANDLE_MESSAGE_FINISH: // 종료
							finish();
							break;
						}
					}
				});

		downloadDialog.setNegativeButton(R.string.m_dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// On Cancel, code 200 continues to the web view without updating, the exit
						// question only dismisses the dialog, and any other code closes the
						// activity.
						if (iMessage == 200) { // 갱신 및 셋팅 없이 동작
							gotoWebviewAct();
						} else if (iMessage != SEND_HANDLE_MESSAGE_FINISH) { // Cancel on the exit question keeps the app open
							finish(); // 종료
						}
					}
				});

		downloadDialog.show();
	}

	/**
	 * @param sTitle
	 * @param sMessage
	 * @param iMessage
	 * @category 갱신안내 다이얼로그(취소 없음)
	 */
	private void showDownloadDialogTemp(String sTitle, String sMessage,
			final int iMessage) {

		// Same OK handling as showDownloadDialog, but with no Cancel button and not cancelable, so
		// OK is the only way out.
		final AlertDialog.Builder downloadDialog = new AlertDialog.Builder(
				mActivity);

		downloadDialog.setTitle(sTitle);
		downloadDialog.setCancelable(false);
		downloadDialog.setMessage(sMessage);
		downloadDialog.setPositiveButton(R.string.m_dialog_ok,
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						switch (iMessage) {
						case SEND_HANDLE_MESSAGE_RUN: // 설정 화면 이동
							gotoSetting();
							break;
						case 200: // 버전이 다를때
							apkDownload();
							break;
						case SEND_HANDLE_MESSAGE_FINISH: // 종료
							finish();
							break;
						}
					}
				});
		downloadDialog.show();
	}

	/**
	 * @param sMessage
	 * @category PA 접속실패 시 창
	 */
	private void showExitFailDialog(final String sMessage) {
		final AlertDialog.Builder exitFailDialog = new AlertDialog.Builder(
				mActivity);

		exitFailDialog.setTitle(R.string.app_name);
		exitFailDialog.setCancelable(false);
		exitFailDialog.setMessage(sMessage);

		// The single OK button always finishes the activity.
		exitFailDialog.setPositiveButton(R.string.m_dialog_ok,
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish(); // 종료
					}
				});
		exitFailDialog.show();
	}

	/**
	 * Posted 500 ms after onCreate when the area is unset, so the layout draws before the settings
	 * prompt appears.
	 */
	private Runnable mDelayTask = new Runnable() {
		public void run() {

			mTitle = getString(R.string.app_name);
			mMessage = getString(R.string.m_area_check);
			showDownloadDialog(mTitle, mMessage, SEND_HANDLE_MESSAGE_RUN);
		}
	};

	/**
	 * Runs the history cleanup through DelAsyncTask so the delete happens off the UI thread.
	 */
	private Runnable mDelDBData = new Runnable() {
		public void run() {

			new DelAsyncTask().execute("");
		}
	};

	/**
	 * @category ASync Task(조회기록 삭제)
	 */
	class DelAsyncTask extends AsyncTask<String, String, Integer> {
		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(String... aurl) {

			// delTwoWeeks opens and closes its own database connection on this background thread.
			delTwoWeeks();

			return 100;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(Integer delCount) {

		}
	}

	// 진행 단계를 일정 간격으로 Handler에 전달
	Thread progThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Posts a RUN message every 10 ms until proHandler's default steps or the version
			// listener lift the counter to 101, then posts one FINISH message.
			while (mProAdd < 101) {
				try {
					Thread.sleep(10);
					proHandler.sendEmptyMessage(SEND_HANDLE_MESSAGE_RUN);
				} catch (InterruptedException e) {
				}
			}
			// The FINISH message still passes through the step switch before finishWork runs.
			proHandler.sendEmptyMessage(SEND_HANDLE_MESSAGE_FINISH);
		}
	});

	// 진행 단계별 초기화 작업 처리
	@SuppressLint("HandlerLeak")
	Handler proHandler = new Handler() {
		// The Handler is created along with the activity on the UI thread, so messages are handled
		// there and may touch views and show dialogs.
		public void handleMessage(Message msg) {
			int iWork = msg.what;
			// The bar rises one unit per message, not per step; step 90 can receive many messages
			// while the check runs, so the bar may reach 100 before the sequence ends.
			mProgBar.incrementProgressBy(1);
			// Steps without a case advance mProAdd by one through the default branch, and the
			// numbered cases do their work at that step; starting from 0, ten messages reach 10.
			switch (mProAdd) {

				case 10 :

					// SDCARD 경로 설정
					mSave_SdCardPath = Environment.getExternalStorageDirectory()
							.getPath() + "/down_apk";
					DebugLog.d(TAG, "sdCardPath ["+mSave_SdCardPath+"]");

					// SDCARD 파일 삭제
					File SaveDir = new File(mSave_SdCardPath);
					// mkdir creates only the last folder and does nothing if it already exists;
					// the folder is then emptied so an earlier splus.apk is not reused.
					SaveDir.mkdir();
					deleteAllDirFile(mSave_SdCardPath);

					// No break here: the counter goes to 11, then falls into the step-15 code and
					// goes to 12, so 11 never runs as a step of its own.
					mProAdd++;
					// 다음 단계로 계속 진행
				case 15 :

					mDeviceUtil.getViewSize();
					mProAdd++;
					break;
				case 20 :

					// DeviceInfo
					mPackageInfo = mDeviceUtil.getPackageInfo();

					DebugLog.d(TAG, "******DeviceInfo******");
					DebugLog.d(TAG, "VersionCode::" + mPackageInfo.versionCode);
					DebugLog.d(TAG, "VersionName::" + mPackageInfo.versionName);
					DebugLog.d(TAG, "**********************");

					mProAdd++;
					break;
				case 25 :
					mDeviceUtil.getCountryCode();
					mProAdd++;
					break;
				case 30 :
					mProAdd++;
					break;
				case 90 :
					// Step 90 does not advance the counter. It creates CheckVersion once, guarded
					// by IS_WORKING, and waits for the listener to move mProAdd to 91 or 101;
					// barcode-test builds skip the check.
					if (!ConstantSplus.BAR_CODE_TEST) {
						if (CheckVersion.IS_WORKING) { // pa접근동안 safri으로부터 접근이
														// 들어오는 경우대비 필요***
						} else {
							// 재확인(스마트폰은 다시 접속해도 정보가 계속 살아있음)
							CheckVersion.IS_WORKING = true;
							mCheckVersion = new CheckVersion(mActivity, mContext,
									mOnEventUserListener, mPackageInfo);
						}
					} else { // 나머지
						mProAdd++;
					}
					break;

				default :
					mProAdd++;
					break;
			}

			// FINISH is sent once after the loop, so finishWork runs once per sequence.
			if (iWork == SEND_HANDLE_MESSAGE_FINISH) { // 종료
				finishWork();
			}

		} // ---- END handleMessage

	};

}
