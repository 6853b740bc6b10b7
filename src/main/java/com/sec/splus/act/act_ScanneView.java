/*
 * Shows the scan records stored in the IMEI_DATA table, newest first, with each stored IMEI
 * decoded from Base64, and lets the user mark rows and delete them. Rows are marked by tapping, by
 * the adapter's checkbox callback or by the action-bar check-all box. The flags mIsShowDelete and
 * mIsShowCheckBox decide which menu items onPrepareOptionsMenu shows, so each change to them is
 * followed by invalidateOptionsMenu. Reads and deletes run in AsyncTasks, and all of them end in
 * readDB, which swaps the loaded rows into mArrayList on the UI thread. A broadcast also triggers
 * a reload, with or without a progress dialog depending on whether the activity is resumed.
 */
package com.sec.splus.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sec.splus.R;
import com.sec.splus.adaptor.adaptor_ScanList;
import com.sec.splus.adaptor.array_ScanList;
import com.sec.splus.db.DBManager;
import com.sec.splus.util.ConstantSplus;
import com.sec.splus.util.DebugLog;
import com.sec.splus.util.UserDialogs;
import com.sec.splus.util.Util;

import java.util.ArrayList;
import java.util.Locale;

public class act_ScanneView extends Activity {
	private String TAG = act_ScanneView.class.getSimpleName();
	private Context mContext;
	private Activity mActivity;
	private UserDialogs mUserDialogs;
	private ProgressDialog mProgressDialog;
	private boolean mIsShowDelete = false;
	private boolean mIsShowCheckBox = true;
	private CheckBox mCheckBox = null;
	/**
	 * Set in onResume and cleared in onPause; the broadcast receiver uses it to choose which
	 * refresh task to run.
	 */
	private boolean misResume = false;
	
	/**
	 * Backing list shared with the adapter; each element's bCheckDel flag marks it for deletion.
	 */
	private ArrayList<array_ScanList> mArrayList;
	private ListView mlistviewScan;
	private adaptor_ScanList mAdaptor_ScanList;
	private adaptor_ScanList.adaptorEvent mAdaptorEvent;
	private RelativeLayout mlistviewEmpty;
	//DB
	private DBManager mDB;
	/**
	 * Reopened by readDB and openTransaction, then closed again once that read or delete finishes.
	 */
	private SQLiteDatabase mSQLDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scanview);
		mContext = this;
		mActivity = this;
		mUserDialogs = new UserDialogs(mContext, mActivity);
		
		setTitle("IMEI/SN");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setLogo(new ColorDrawable(getResources().getColor( android.R.color.transparent)));		
		
		mlistviewEmpty = findViewById(R.id.listviewEmpty);
		mlistviewEmpty.setVisibility(View.GONE);
		mlistviewScan = findViewById(R.id.listviewScan);
	
		
		mArrayList = new ArrayList<array_ScanList>();
		mAdaptorEvent = new adaptor_ScanList.adaptorEvent() {
			@Override
			public void CheckBox(int position, boolean checkable) {
				DebugLog.d(TAG, "EVENT INFERFACE: postion[" + position + "] checkable[" + checkable +"]");
				mArrayList.get(position).bCheckDel=checkable;
				mAdaptor_ScanList.notifyDataSetChanged();
				checkDelisShow();
			}
		};
		mlistviewScan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				DebugLog.d(TAG, "OnItemClickListener()");
				// Tapping a row flips its mark, just as its checkbox does.
				if (mArrayList.get(position).bCheckDel) mArrayList.get(position).bCheckDel = false;
				else mArrayList.get(position).bCheckDel = true;
				mAdaptor_ScanList.notifyDataSetChanged();
				checkDelisShow();
			}
		});
		initDB();
		mAdaptor_ScanList = new adaptor_ScanList(mContext, mArrayList, mAdaptorEvent);
		mAdaptor_ScanList.notifyDataSetChanged();
		mlistviewScan.setAdapter(mAdaptor_ScanList);
		
		Handler mHandler = new Handler();
		// The first read waits for the platform's long animation duration, in milliseconds, and
		// then runs ReadAsyncTask.
		mHandler.postDelayed(mStartDelayTask, getResources().getInteger(android.R.integer.config_longAnimTime));
		setBroadCast();
	}
	private void setBroadCast()	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantSplus.DEL_TWO_WEEKS_AGO_BROADCAST);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(mDelTwoWeeksAgo, filter);			
	}
	BroadcastReceiver mDelTwoWeeksAgo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// While mUserDialogs.isWorking is true, the broadcast is ignored. Otherwise a resumed
			// activity reloads with a progress dialog and a paused one reloads without it.
			if (mUserDialogs.isWorking == false) {
				if (misResume)
					new RefreshAsyncTask().execute("");
				else
					new RefreshAsyncTaskPause().execute("");
			}
		}
	};
	/**
	 * Delete and refresh are shown only when at least one row is marked. When none are, the
	 * check-all box is also cleared, so it never stays ticked over an unmarked list.
	 */
	private void checkDelisShow(){
		boolean bisDel=false;
		for (int i =0; i < mArrayList.size(); i++){
			if (mArrayList.get(i).bCheckDel){
				bisDel=true;
				break;
			}
		}
		mIsShowDelete = bisDel;
		if (!mIsShowDelete) sendUnCheck();
		invalidateOptionsMenu();
	}
	
	@Override
	protected void onResume() {
		DebugLog.d(TAG, "onResume()");
		misResume= true;
		super.onResume();
	}
	@Override
	protected void onPause() {
		DebugLog.d(TAG, "onPause()");
		misResume= false;
		super.onPause();
	}
	
	private Runnable mStartDelayTask = new Runnable() {
		public void run() {
			new ReadAsyncTask().execute("");
		}
	};

	@Override
	protected void onDestroy() {
		DebugLog.d(TAG, "onDestroy");
		unregisterReceiver(mDelTwoWeeksAgo);
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.scanview, menu);
		// mCheckBox stays null until the menu is built, which is why sendUnCheck tests it for
		// null.
		mCheckBox = menu.findItem(R.id.action_check).getActionView().findViewById(R.id.actionbar_check_all);
		mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The box has already toggled when the click arrives, so its new state decides
            	// between marking and unmarking every row.
            	if (mCheckBox.isChecked()) checkAll();
            	else unCheckAll();   	            
            }
        }); 
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_check).setVisible(mIsShowCheckBox);	
		// Refresh and delete share the mIsShowDelete flag, so they appear and disappear together.
		menu.findItem(R.id.action_refresh).setVisible(mIsShowDelete);
		menu.findItem(R.id.action_del).setVisible(mIsShowDelete);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = true;
		int id = item.getItemId();
		switch (id){
		case R.id.action_refresh:
			DebugLog.d(TAG, "MENU ACTION action_refresh");
			new RefreshAsyncTask().execute("");
			break;
		case R.id.action_del:
			DebugLog.d(TAG, "MENU ACTION action_del");
			chkDelete();
			break;
		case R.id.action_check:
			DebugLog.d(TAG, "MENU ACTION action_check");
			break;
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_s);		
			break;
		default:
			bReturn = super.onOptionsItemSelected(item);
		}
		
		return bReturn;
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_s);
		return;
	}
	/**
	 * The manager is built and closed at once. Each later read or delete reopens the database
	 * through getReadableDatabase or getWritableDatabase.
	 */
	private void initDB(){
		DebugLog.d(TAG, " ******* CREATE DB *******");
		mDB = new DBManager(mContext,null,null,1);
		mDB.close();
	}
	/**
	 * An empty sIMEI reads every row; otherwise the value is bound as a query argument. The rows
	 * are gathered apart and put into the shown list on the UI thread, and the cursor row count is
	 * returned.
	 */
	private int readDB(String sIMEI){
		DebugLog.d(TAG, "[READ DB START]");
		int iCount = 0;
		int iNumber = 0;
		final ArrayList<array_ScanList> rows = new ArrayList<array_ScanList>();
		try {
			StringBuilder sbQuery = new StringBuilder();
			String[] queryArgs = null;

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
			// Binding the value as an argument keeps it out of the SQL text, so any character in
			// it is matched literally.
			if (!sIMEI.equals("")) {
				sbQuery.append("WHERE IMEI = ? ");
				queryArgs = new String[]{sIMEI};
			}
			sbQuery.append("ORDER BY DATE DESC");

			Cursor cursor = mSQLDb.rawQuery(sbQuery.toString(), queryArgs);
			iCount = cursor.getCount();
			DebugLog.d(TAG, "READ DB COUNT [" + iCount + "]");
			// 데이터가 있을 경우 만
			if (iCount > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					long DATE = 0;
					String IMEI = cursor.getString(cursor.getColumnIndex("IMEI"));
					DATE = cursor.getLong(cursor.getColumnIndex("DATE"));
					String DECIMEI = new String(Base64.decode(IMEI, Base64.DEFAULT));
					DebugLog.d(TAG, "Decoding     [" + DECIMEI + "]");
					// Rows are numbered from the count downward. With 3 rows, the newest gets 3
					// and the oldest gets 1.
					array_ScanList arrayScan = new array_ScanList(false, iCount - iNumber, DECIMEI, Util.strPassLine(DECIMEI), Util.nowStrDate(DATE));
					rows.add(arrayScan);
					iNumber++;
					cursor.moveToNext();
				}
			} else {
				// An empty table hides the check-all box through onPrepareOptionsMenu.
				mIsShowCheckBox = false;
			}
			cursor.close();

		} catch (SQLiteException e) {
			// Rows gathered before a failure are dropped, so the list is shown either complete or
			// empty.
			rows.clear();
			DebugLog.d(TAG, "ERR[" + e.toString() + "]");
		} catch (Exception e){
			rows.clear();
			DebugLog.d(TAG, "ERR[" + e.toString() + "]");
		}
		finally{
			// Both handles are closed after every read, because the next read or delete opens its
			// own.
			if (mSQLDb != null) mSQLDb.close();
			if (mDB != null) mDB.close();
		}
		// The adapter reads mArrayList on the UI thread, so it is only changed there.
		runOnUiThread(new Runnable() {
			public void run() {
				mArrayList.clear();
				mArrayList.addAll(rows);
				mAdaptor_ScanList.notifyDataSetChanged();
			}
		});
		DebugLog.d(TAG, "rows.size() ["+rows.size()+ "]" );
		DebugLog.d(TAG, "[READ DB END]");
		return iCount;
	}
	/**
	 * Requires mSQLDb to be open for writing, as set up by openTransaction. Errors are logged and
	 * swallowed, so the remaining rows are still processed.
	 */
	private void deleDB(String sIMEI){
		DebugLog.d(TAG, "[DELETE DB START]");
		sIMEI = sIMEI.trim();
		// The stored IMEI values must have been encoded with this same DEFAULT flag, since the
		// match is an exact string comparison.
		String ENCIMEI= Base64.encodeToString(sIMEI.getBytes(), Base64.DEFAULT);
		StringBuilder sbQuery = new StringBuilder();
		try {
			// An empty encoded value deletes only the row whose stored value is empty.
			if (ENCIMEI.equals(""))	sbQuery.append("DELETE FROM IMEI_DATA WHERE IMEI = ''");
			else sbQuery.append("DELETE FROM IMEI_DATA WHERE IMEI ='" + ENCIMEI + "'");
			mSQLDb.execSQL(sbQuery.toString());
		} catch (SQLiteException e) {
			DebugLog.d(TAG, "ERR1[" + e.toString() + "]");
		} catch (Exception e) {
			DebugLog.d(TAG, "ERR2[" + e.toString() + "]");
		}
		DebugLog.d(TAG, "[DELETE DB END]");
	}
	class ReadAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			mUserDialogs.onShowProgressDialog(getString(R.string.local_red_prog_message));
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			// The row count is ignored here. onPostExecute checks mArrayList instead, which
			// runOnUiThread has already filled, since that runnable was queued before this
			// callback.
			readDB("");
			return "";
		}

		@Override
		protected void onPostExecute(String unused) {
			mAdaptor_ScanList.notifyDataSetChanged();
			mUserDialogs.onDismissDialog();
			// As after a refresh, an empty table shows the empty view and hides check-all.
			invalidateOptionsMenu();
			if (mArrayList.isEmpty()) {
				mlistviewScan.setVisibility(View.INVISIBLE);
				mlistviewEmpty.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Same reload as RefreshAsyncTask but without a progress dialog, for use while the activity is
	 * paused.
	 */
	class RefreshAsyncTaskPause extends AsyncTask<String, String, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... aurl) {
			int iCount = readDB("");
			return iCount;
		}

		@Override
		protected void onPostExecute(Integer rCount) {
			mAdaptor_ScanList.notifyDataSetChanged();
			// A reload rebuilds every row unmarked, so the delete state and check-all box are
			// reset to match.
			mIsShowDelete = false;
			sendUnCheck();
			invalidateOptionsMenu();
			// When the read returns 0 rows, the list is swapped for the empty-state view.
			if (rCount == 0) {
				mlistviewScan.setVisibility(View.INVISIBLE);
				mlistviewEmpty.setVisibility(View.VISIBLE);
			}
		}
	}
	class RefreshAsyncTask extends AsyncTask<String, String, Integer> {
		@Override
		protected void onPreExecute() {
			mUserDialogs.onShowProgressDialog(getString(R.string.local_ref_prog_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... aurl) {
			int iCount = readDB("");
			return iCount;
		}

		@Override
		protected void onPostExecute(Integer rCount) {
			mUserDialogs.onDismissDialog();
			mAdaptor_ScanList.notifyDataSetChanged();
			mIsShowDelete = false;
			sendUnCheck();
			invalidateOptionsMenu();
			if (rCount == 0) {
				mlistviewScan.setVisibility(View.INVISIBLE);
				mlistviewEmpty.setVisibility(View.VISIBLE);
			}
		}
	}
	class DelAsyncTask extends AsyncTask<String, String, Integer> {
		@Override
		protected void onPreExecute() {
			mUserDialogs.onShowProgressDialog(getString(R.string.local_del_prog_message));
			super.onPreExecute();
		}

		/**
		 * Deletes run first and then the table is reread, so the returned value is the number of
		 * rows left. If 5 rows exist and all 5 are marked, it returns 0 and the empty view is
		 * shown.
		 */
		@Override
		protected Integer doInBackground(String... aurl) {
			deleteCheckedRecords();
			Integer iCount = readDB(""); 
			return iCount;
		}


		@Override
		protected void onPostExecute(Integer delCount) {
			mUserDialogs.onDismissDialog();
			mAdaptor_ScanList.notifyDataSetChanged();
			mIsShowDelete = false;
			
			sendUnCheck();
			invalidateOptionsMenu();
			if (delCount == 0) {
				mlistviewScan.setVisibility(View.INVISIBLE);
				mlistviewEmpty.setVisibility(View.VISIBLE);
			}		}
	}
	/**
	 * Marks every row and shows delete. checkDelisShow is not called here because the result is
	 * already known.
	 */
	private void checkAll(){
		for (int i=0;i<mArrayList.size(); i++){
			mArrayList.get(i).bCheckDel = true;
		}
		mAdaptor_ScanList.notifyDataSetChanged();
		mIsShowDelete = true;
		invalidateOptionsMenu();
	}
	private void unCheckAll(){
		for (int i=0;i<mArrayList.size(); i++){
			mArrayList.get(i).bCheckDel = false;
		}
		mAdaptor_ScanList.notifyDataSetChanged();
		mIsShowDelete = false;
		invalidateOptionsMenu();
	}
	/**
	 * Counts the marked rows and puts the count into the confirmation message. Thai locales use
	 * their own string; Korea and every other country share the default one.
	 */
	private void chkDelete(){
		int iDelCount=0;
		Locale systemLocale = mContext.getResources().getConfiguration().locale;
		String strCountryCode = systemLocale.getCountry();
		DebugLog.d(TAG, "chkDelete()");
		for (int i=0;i<mArrayList.size(); i++){
			if (mArrayList.get(i).bCheckDel){
				iDelCount++;
			}
		}
		if (strCountryCode.equals("KR")) chkDelete(String.format(getString(R.string.local_del_dialog_message), iDelCount));
		else if (strCountryCode.equals("TH")) chkDelete(String.format(getString(R.string.local_del_dialog_message_TH), iDelCount));
		else chkDelete(String.format(getString(R.string.local_del_dialog_message), iDelCount));
	}
	private void sendUnCheck(){
		if (mCheckBox != null) mCheckBox.setChecked(false);
	}
	/**
	 * All marked rows are deleted in a single transaction. deleDB logs and swallows its own
	 * errors, so closeTransaction commits whichever deletes succeeded.
	 */
	private void deleteCheckedRecords(){
		openTransaction();
		for (int i=0;i<mArrayList.size(); i++){
			if (mArrayList.get(i).bCheckDel){
				deleDB(mArrayList.get(i).strIMEINUM.trim());
			}
		}
		closeTransaction();
	}
	/**
	 * The dialog cannot be cancelled, so only its buttons close it. OK starts DelAsyncTask and
	 * Cancel does nothing; only the button labels change for Thai locales.
	 */
	private void chkDelete(String sMessage){
		Locale systemLocale = mContext.getResources().getConfiguration().locale;
		String strCountryCode = systemLocale.getCountry();
		
		AlertDialog.Builder MessageDialog = new AlertDialog.Builder(mActivity);
		MessageDialog.setTitle(R.string.app_name);
		MessageDialog.setCancelable(false);
		MessageDialog.setMessage(sMessage);
		if (strCountryCode.equals("KR")){
			MessageDialog.setPositiveButton(R.string.m_dialog_ok, new DialogInterface.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(DialogInterface dialogInterface, int i) {
					new DelAsyncTask().execute("");
					return;
				}
			});	
		}
		else if (strCountryCode.equals("TH")){
			MessageDialog.setPositiveButton(R.string.m_dialog_ok_TH, new DialogInterface.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(DialogInterface dialogInterface, int i) {
					new DelAsyncTask().execute("");
					return;
				}
			});	
		}
		else{
			MessageDialog.setPositiveButton(R.string.m_dialog_ok, new DialogInterface.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(DialogInterface dialogInterface, int i) {
					new DelAsyncTask().execute("");
					return;
				}
			});	
		}
		if (strCountryCode.equals("KR")){
			MessageDialog.setNegativeButton(R.string.m_dialog_cancel, new DialogInterface.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(DialogInterface dialogInterface, int i) { return;}
			});	
		}
		else if (strCountryCode.equals("TH")){
			MessageDialog.setNegativeButton(R.string.m_dialog_cancel_TH, new DialogInterface.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(DialogInterface dialogInterface, int i) { return;}
			});	
		}
		else{
			MessageDialog.setNegativeButton(R.string.m_dialog_cancel, new DialogInterface.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(DialogInterface dialogInterface, int i) { return;}
			});	
		}
		MessageDialog.show();
		return;
	}
	/**
	 * Must come before any deleDB call, since deleDB writes through mSQLDb without opening it.
	 */
	private void openTransaction() {
		mSQLDb = mDB.getWritableDatabase();
		mSQLDb.beginTransaction();
	}
	private void closeTransaction() {
		if (mSQLDb != null) {
			// Always marks the transaction successful, so endTransaction commits rather than rolls
			// back.
			mSQLDb.setTransactionSuccessful();
			mSQLDb.endTransaction();
			mSQLDb.close();
		}
		if (mDB != null)
			mDB.close();
	}
}
