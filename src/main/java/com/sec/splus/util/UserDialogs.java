/*
 * Shows the app's modal dialogs, a non-cancelable spinner and several OK or OK/Cancel alerts, all
 * titled with the app name. The public isWorking flag becomes true when any dialog is opened and
 * false when it is dismissed or a button is pressed, so callers can check whether a dialog is up.
 * The progress dialog is built on the Activity and the alerts on the Context; the exit variants
 * finish that Activity.
 */
package com.sec.splus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sec.splus.R;

public class UserDialogs {

	private Context mContext;
	private Activity mActivity;
	private String sMessage="";
	/**
	 * Shared by every dialog in this instance, so opening a second dialog and closing it resets
	 * the flag even while the first is still showing.
	 */
	public boolean isWorking=false;
	private ProgressDialog mProgressDialog;
	
	public UserDialogs(Context _Context, Activity _Activity){
		mContext = _Context;
		mActivity= _Activity;
		// Default text used by the no-argument onShowProgressDialog.
		sMessage = "Loading...";
	}
	public UserDialogs(Context _Context, Activity _Activity, String _Message){
		// if you want change your own ment using progress dialog box
		mContext = _Context;
		mActivity= _Activity;
		sMessage = _Message;
	}
	
	public void onShowProgressDialog(){
		// Type 1 : default message "Loading..."
		isWorking = true;
		// Each call builds a new dialog and overwrites mProgressDialog, so onDismissDialog can
		// only close the most recent one.
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Non-cancelable, so back or outside taps cannot close it; onDismissDialog is the only way
		// out.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(R.string.app_name);
		
		// Setting Message
		mProgressDialog.setMessage(sMessage);
		mProgressDialog.show();
	}
	
	public void onShowProgressDialog(String _sMessage){
		// Type 2 : message send via this method
		
		isWorking = true;
		// Same setup as the no-argument version, but the caller's text replaces sMessage for this
		// dialog only.
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(R.string.app_name);
		// Setting Message
		mProgressDialog.setMessage(_sMessage);
		mProgressDialog.show();
	}
	
	/**
	 * Must follow an onShowProgressDialog call, because mProgressDialog is only assigned there.
	 */
	public void onDismissDialog(){
		isWorking = false;
		mProgressDialog.dismiss();
	}
	
	public void onAlertDialogSingle(String _str, final boolean _bExit){
		isWorking = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.app_name)
		     .setMessage(_str).setCancelable(false)
		     .setPositiveButton(R.string.m_dialog_ok, new DialogInterface.OnClickListener() {
		               @Override
						public void onClick(DialogInterface dialog, int whichButton) {
		            	   // When _bExit is false, OK only closes the dialog.
		            	   isWorking = false;
		            	   if(_bExit){
		            		   // Closes the owning Activity once OK is pressed when _bExit is
		            		   // true.
		            		   mActivity.finish();
		            	   }
		               }
		     });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	public void onAlertDialogForExit(String _str){
		isWorking = true;
		String strMessage;
		// A null or empty _str falls back to the m_exit_dialog_message resource.
		if(_str != null && !_str.equals("")){
			strMessage = _str;
		}else{
			strMessage = mContext.getString(R.string.m_exit_dialog_message);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.app_name)
		     .setMessage(strMessage).setCancelable(false)
		     .setPositiveButton(R.string.m_dialog_ok, new DialogInterface.OnClickListener() {
		               @Override
						public void onClick(DialogInterface dialog, int whichButton) {
		            	   isWorking = false;
		            	   // OK ends the Activity; Cancel only clears isWorking and leaves it
		            	   // open.
		            	   mActivity.finish();
		               }
		     })
		     .setNegativeButton(R.string.m_dialog_cancel, new DialogInterface.OnClickListener() {
		                   @Override
						public void onClick(DialogInterface dialog, int which) {
		            	   				isWorking = false;
		                   }
		    });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * A plain one-button alert, equivalent to onAlertDialogSingle with _bExit false.
	 */
	public void onShowAlertDialog(String _str){
		isWorking = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.app_name)
		     .setMessage(_str).setCancelable(false)
		     .setPositiveButton(R.string.m_dialog_ok, new DialogInterface.OnClickListener() {
		               @Override
						public void onClick(DialogInterface dialog, int whichButton) {
		            	   isWorking = false;
		               }
		     });
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
