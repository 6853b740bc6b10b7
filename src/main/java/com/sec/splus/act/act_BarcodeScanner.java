/*
 * Android activity that takes an alphanumeric code, typed in or returned by an external scan, and
 * stores each submitted code Base64-encoded as a row in the IMEI_DATA SQLite table, with an
 * action-bar badge showing the stored row count. Inserts and deletes run between openTransaction
 * and closeTransaction on the shared mSQLDb handle. readDB opens its own readable handle and
 * closes both the handle and the DBManager when done. A scan is launched through IntentIntegrator
 * and its result comes back in onActivityResult, and mBarCodeEnable blocks a second launch until
 * then. Status text is coloured by a SUCCESS, ERROR or NORMAL code, and modal dialogs take a
 * DIALOG_* code that decides what their OK button does.
 */
package com.sec.splus.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.splus.R;
import com.sec.splus.barinter.IntentIntegrator;
import com.sec.splus.barinter.IntentResult;
import com.sec.splus.db.DBManager;
import com.sec.splus.util.ConstantSplus;
import com.sec.splus.util.DebugLog;
import com.sec.splus.util.Util;

import java.util.Locale;
import java.util.regex.Pattern;

public class act_BarcodeScanner extends Activity {
    private String TAG = act_BarcodeScanner.class.getSimpleName();
    private Context mContext;
    private Activity mActivity;
    private LinearLayout mllayA;

    private TextView mResultText;
    private ImageButton mIbCamera;
    private Button mButReset, mButSubmit;
    private EditText mBarText;
    private LinearLayout mLinlaySaveResult;
    private TextView mtvNotilist;
    private RelativeLayout mrlayNotilist;

    /**
     * Status codes for viewTxtMessage, which maps them to blue, red and black text.
     */
    private final int SUCCESS = 100;
    private final int ERROR = 200;
    private final int NORMAL = 300;

    /**
     * Codes for showMessageDialog that choose the OK action: nothing, clear the input, or reset
     * the screen and re-enable scanning.
     */
    private final int DIALOG_NON = 1000;
    private final int DIALOG_EDITTEXT_BLANK = 1100;
    private final int DIALOG_RESET = 1200;

    /**
     * Cleared when a scan is launched, and set again in the finally block of onActivityResult and
     * by the DIALOG_RESET OK button, so only one scan runs at a time.
     */
    private boolean mBarCodeEnable = true;

    private DBManager mDB;
    /**
     * Shared handle, assigned writable by openTransaction and readable by readDB. Both paths close
     * it afterwards, so writeDB and deleDB work only between openTransaction and closeTransaction.
     */
    private SQLiteDatabase mSQLDb;
    private String mIMEI = "";
    /**
     * Milliseconds before the startup alert appears, set in onCreate.
     */
    private int mDelay = 0;

    /**
     * Registered only while resumed, for ConstantSplus.DEL_TWO_WEEKS_AGO_BROADCAST. Each broadcast
     * recounts the table so the badge is refreshed.
     */
    BroadcastReceiver mDelTwoWeeksAgo = new BroadcastReceiver() {
        public void onReceive(android.content.Context context, Intent intent) {
            readDB("");
        };
    };

    /**
     * Undoes any edit that leaves non-alphanumeric text by restoring the snapshot taken before the
     * change. For example, typing "-" after "AB12" gives "AB12-", which fails the pattern, so
     * "AB12" is set back. That setText fires the watcher again, but "AB12" matches, so it does not
     * loop.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        String text;
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // Snapshot of the text before the edit, restored by afterTextChanged if the new text
            // is rejected.
            text = s.toString();
        }

        public void afterTextChanged(Editable s) {

            int length = s.toString().length();

            // Empty text is exempt, so resetScreen and resetIMEIBlankTimer can clear the field.
            if (length > 0) {
                Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
                if (!ps.matcher(s).matches()) {
                    mBarText.setText(text);
                    // Places the cursor at the end of the restored text.
                    mBarText.setSelection(mBarText.length());
                }
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_barcodescanner);
        setTitle("Scan");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        mActivity = this;
        mContext = this;
        mllayA = findViewById(R.id.llayA);
        mButReset = findViewById(R.id.ButReset);
        mButSubmit = findViewById(R.id.ButSubmit);
        mBarText = findViewById(R.id.BarText);
        mBarText.setText("");
        mBarText.setHorizontallyScrolling(true);
        mBarText.setHorizontalScrollBarEnabled(true);

        mIbCamera = findViewById(R.id.IbCarmera);
        mLinlaySaveResult = findViewById(R.id.LinlaySaveResult);
        mResultText = findViewById(R.id.ResultText);
        // Starts with an empty status line in black.
        viewTxtMessage("", NORMAL);

        mButSubmit.setClickable(true);
        mButReset.setClickable(true);
        mIbCamera.setClickable(true);
        mBarText.setEnabled(true);
        mBarText.addTextChangedListener(mWatcher);

        mButSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Input that is blank after trimming is rejected with red text, and nothing is
                // written.
                if (mBarText.getText().toString().trim().equals("")) {
                    viewTxtMessage(getString(R.string.local_scan_mandatory), ERROR);
                } else {
                    // writeDB needs the writable handle opened here. closeTransaction marks the
                    // transaction successful and closes everything, so the badge count has to be
                    // re-read afterwards. Any failed insert, whatever the exception, is reported
                    // to the user as an already-saved code.
                    openTransaction();
                    boolean bWB = writeDB(mBarText.getText().toString().trim(), SUCCESS);
                    closeTransaction();
                    if (!bWB) {
                        viewTxtMessage(getString(R.string.local_already_saved), ERROR);
                        showMessageDialog(getString(R.string.local_already_saved), DIALOG_EDITTEXT_BLANK);
                    } else {
                        // Recounts the rows for the badge before the input is cleared.
                        readDB("");
                        viewTxtMessage(getString(R.string.local_imei_save_ok), SUCCESS);
                        resetIMEIBlankTimer();
                    }
                }

            }
        });
        mButReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetScreen();
            }
        });
        mIbCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetScreen();
                showBarCodeScan();
            }
        });

        initDB();

        // Waits slightly longer than the system's long animation time, for example 500 + 100 = 600
        // ms. The same 600 is used if the lookup throws.
        try {
            mDelay = getResources().getInteger(android.R.integer.config_longAnimTime) + 100;
        } catch (Exception e) {
            mDelay = 600;
        }
        DebugLog.d(TAG, "android.R.integer.config_longAnimTime :: " + getResources().getInteger(android.R.integer.config_longAnimTime));
        Handler mHandler = new Handler();
        // Alert shown once after the delay. Only a TH country code picks a different string; KR
        // and every other country get the same text.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Locale systemLocale = mContext.getResources().getConfiguration().locale;
                String strCountryCode = systemLocale.getCountry();
                DebugLog.d(TAG, " // " + strCountryCode + " // ");
                if (strCountryCode.equals("KR")) {
                    showMessageDialog(getString(R.string.offline_barcode_alert), DIALOG_NON);
                } else if (strCountryCode.equals("TH")) {
                    showMessageDialog(getString(R.string.offline_barcode_alert_TH), DIALOG_NON);
                } else {
                    showMessageDialog(getString(R.string.offline_barcode_alert), DIALOG_NON);
                }
            }
        }, mDelay);

    }

    /**
     * Clears only the input; the status message is left as it is.
     */
    private void resetIMEIBlankTimer() {
        mBarText.setText("");
    }

    /**
     * Spins the camera button about its own centre over 1000 ms and keeps the final angle
     * (setFillAfter). When the animation ends, the screen is reset.
     */
    private void rotateCamera(float degree) {
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1000);
        rotateAnim.setFillAfter(true);
        mIbCamera.startAnimation(rotateAnim);

        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                resetScreen();
            }
        });
    }

    /**
     * The flag check and clear come first, so repeated taps before onActivityResult do nothing.
     */
    private void showBarCodeScan() {
        if (mBarCodeEnable) {
            DebugLog.d(TAG, "SEND SCANE START()::");
            mBarCodeEnable = false;

            // Converts 350 x 35 dp to pixels for the scan window. At a density of 2.0 this gives
            // 700 x 70 px. Every DIP_W/DIP_H branch below passes these same values.
            int wt_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350.0f, getResources().getDisplayMetrics());
            int ht_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35.0f, getResources().getDisplayMetrics());
            DebugLog.d(TAG, "BARSCREEN:[" + wt_px + "," + ht_px + "]");
            IntentIntegrator scanIntegrator = new IntentIntegrator(mActivity);
            if (ConstantSplus.DIP_W == 320.0f) {
                if (ConstantSplus.DIP_H < 427.0f) {
                    scanIntegrator.addExtra("SCAN_WIDTH", wt_px);
                    scanIntegrator.addExtra("SCAN_HEIGHT", ht_px);
                } else {
                    scanIntegrator.addExtra("SCAN_WIDTH", wt_px);
                    scanIntegrator.addExtra("SCAN_HEIGHT", ht_px);
                }
            } else {
                scanIntegrator.addExtra("SCAN_WIDTH", wt_px);
                scanIntegrator.addExtra("SCAN_HEIGHT", ht_px);
            }
            // The scanner shows its result for 2000 ms; the value is passed as a long.
            scanIntegrator.addExtra("RESULT_DISPLAY_DURATION_MS", 2000L);
            scanIntegrator.initiateScan(IntentIntegrator.SAMSUNG_CODE_TYPES);
            DebugLog.d(TAG, "## SEND SCANE ##");
        }
    }

    /**
     * Builds the DBManager and closes it right away. mDB is kept for the later getReadableDatabase
     * and getWritableDatabase calls.
     */
    private void initDB() {
        DebugLog.d(TAG, "[CREATE DB]");
        mDB = new DBManager(mContext, null, null, 1);
        mDB.close();
    }

    /**
     * Expects mSQLDb to have been opened by openTransaction. Returns true when the insert ran and
     * false on any exception.
     */
    private boolean writeDB(String sIMEI, int iShow) {
        String USER_ID = "ID";
        String USER_PASS = "PASS";
        // The code is trimmed, then encoded from its default-charset bytes. Base64.DEFAULT wraps
        // lines, so the stored value ends with a newline. deleDB encodes the same way, so its
        // WHERE clause matches stored rows.
        String IMEI = Base64.encodeToString(sIMEI.trim().getBytes(), Base64.DEFAULT);
        String DFLAG = "0";
        // The same current time is stored twice: as text in SALESDATE and as a number in DATE,
        // which readDB sorts on.
        String SALESDATE = Util.LongToStr(Util.nowLongDate());
        String RVALUE = "";
        String STYPE = "";
        long DATE = Util.nowLongDate();


        // The eight values follow the table's column order. Strings are single-quoted and DATE is
        // left unquoted, giving for example ('ID','PASS','<encoded>','0','<date
        // text>','','',<millis>).
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO IMEI_DATA VALUES");
        sbQuery.append("(");
        sbQuery.append("'" + USER_ID + "',");
        sbQuery.append("'" + USER_PASS + "',");
        sbQuery.append("'" + IMEI + "',");
        sbQuery.append("'" + DFLAG + "',");
        sbQuery.append("'" + SALESDATE + "',");
        sbQuery.append("'" + RVALUE + "',");
        sbQuery.append("'" + STYPE + "',");
        sbQuery.append(DATE);
        sbQuery.append(")");

        DebugLog.d(TAG, "WRITE Query [" + sbQuery.toString() + "]");

        boolean rBoolean = true;
        try {
            mSQLDb.execSQL(sbQuery.toString());
        } catch (SQLiteException ex) {
            rBoolean = false;
            DebugLog.d(TAG, "WRITE DB ERR[" + ex.toString() + "]");
        } catch (Exception ex) {
            rBoolean = false;
            DebugLog.d(TAG, "WRITE DB ERR[" + ex.toString() + "]");
        }
        return rBoolean;
    }

    /**
     * Returns the number of rows: all rows when sIMEI is empty, which also updates the badge,
     * otherwise rows whose IMEI equals sIMEI exactly as passed, with no encoding. Any exception
     * yields 0.
     */
    private int readDB(String sIMEI) {
        DebugLog.d(TAG, "[READ DB START]");
        int iCount = 0;

        try {
            // Replaces whatever mSQLDb held with a fresh readable handle.
            mSQLDb = mDB.getReadableDatabase();

            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT ");
            sbQuery.append("DATE ");
            sbQuery.append("FROM IMEI_DATA ");
            if (!sIMEI.equals("")) {
                sbQuery.append("WHERE IMEI = '" + sIMEI + "' ");
            }
            sbQuery.append("ORDER BY DATE");
            Cursor cursor = mSQLDb.rawQuery(sbQuery.toString(), null);
            iCount = cursor.getCount();
            if (sIMEI.equals("")) {
                setNotiCount(iCount);
            }

            DebugLog.d(TAG, "READ DB COUNT [" + iCount + "]");
            // mIMEI is reset only after a successful count.
            mIMEI = "";
            cursor.close();
        } catch (SQLiteException ex) {
            iCount = 0;
            DebugLog.d(TAG, "READ DB ERR[" + ex.toString() + "]");
        } catch (Exception ex) {
            iCount = 0;
            DebugLog.d(TAG, "READ DB ERR[" + ex.toString() + "]");
        } finally {
            // Both the handle and the DBManager are closed on every path, so later writes must
            // reopen through openTransaction.
            if (mSQLDb != null)
                mSQLDb.close();
            if (mDB != null)
                mDB.close();
        }

        DebugLog.d(TAG, "[READ DB END]");
        return iCount;
    }

    /**
     * Runs on the handle from openTransaction. Only SQLiteException is caught, so anything else
     * reaches the caller.
     */
    private void deleDB(String sIMEI) {
        // A blank sIMEI, as passed by delAllIMEIData, encodes to an empty string and so selects
        // the unfiltered DELETE of every row.
        sIMEI = Base64.encodeToString(sIMEI.trim().getBytes(), Base64.DEFAULT);
        DebugLog.d(TAG, "[DELETE DB START]");

        try {
            StringBuilder sbQuery = new StringBuilder();
            if (sIMEI.equals("")) {
                sbQuery.append("DELETE FROM IMEI_DATA");
            } else {
                sbQuery.append("DELETE FROM IMEI_DATA WHERE IMEI ='" + sIMEI + "'");
            }
            mSQLDb.execSQL(sbQuery.toString());
        } catch (SQLiteException ex) {
            DebugLog.d(TAG, "DELETE DB ERR[" + ex.toString() + "]");
        }
        DebugLog.d(TAG, "[DELETE DB END]");
    }

    /**
     * A null parse result, a failed check or any exception leads to showErrBarCode. If the content
     * is null, matcher throws and the catch handles it. A valid code is only placed in the input;
     * saving still needs Submit.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.d(TAG, "onActivityResult::requestCode[" + requestCode + "]");
        try {
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            DebugLog.d(TAG, "onActivityResult::scanningResult[" + scanningResult + "]");
            if (scanningResult != null) {
                String scanFormat = scanningResult.getFormatName();
                String scanContent = scanningResult.getContents();
                DebugLog.d(TAG, "onActivityResult::scanFormat [" + scanFormat + "]");
                DebugLog.d(TAG, "onActivityResult::scanContent[" + scanContent + "]");

                Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
                // Content with any character outside a-z, A-Z and 0-9 is not copied into the
                // input.
                if (!ps.matcher(scanContent).matches()) {
                    // Rejected codes go through the DIALOG_RESET dialog, whose OK clears the
                    // screen.
                    showMessageDialog(getString(R.string.offline_barcode_insert_alert), DIALOG_RESET);
                } else {
                    if (scanContent != null) {
                        mBarText.setText(scanContent);
                        // Puts the cursor after the scanned text. The watcher accepts it because
                        // it is alphanumeric.
                        mBarText.setSelection(scanContent.length());
                    } else {
                        showErrBarCode();
                    }
                }
            } else {
                showErrBarCode();
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "onActivityResult::Err[" + e.getMessage() + "]");
            showErrBarCode();
        } finally {
            // Runs on every path, so scanning is always re-enabled once a result arrives.
            mBarCodeEnable = true;
        }
    }

    private void showBarCode(String _str) {
        Toast toast = Toast.makeText(getApplicationContext(), _str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Clears and re-enables the form, then shows the no-data message in red.
     */
    private void showErrBarCode() {
        resetScreen();
        viewTxtMessage(getString(R.string.local_imei_scan_nodata), ERROR);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * SCAN_MENU_TEST_YN equal to "Y" selects the test menu. The badge views come from the
     * action_list item's action view. Until they are bound, setNotiCount does nothing, so readDB
     * runs here to fill the badge.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        DebugLog.d(TAG, "onCreateOptionsMenu");
        if (ConstantSplus.SCAN_MENU_TEST_YN.equals("Y")) {
            getMenuInflater().inflate(R.menu.scan_test, menu);
        } else {
            getMenuInflater().inflate(R.menu.scan, menu);
        }
        View menu_action_list = menu.findItem(R.id.action_list).getActionView();
        mtvNotilist = menu_action_list.findViewById(R.id.tvNotilist);
        mrlayNotilist = menu_action_list.findViewById(R.id.rlayNotilist);
        mrlayNotilist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showScanListView();
            }
        });

        readDB("");

        return true;
    }

    /**
     * action_save is consumed without doing anything. Home closes the screen with the same slide
     * used by back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rValue = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                break;

            case R.id.action_list:
                showScanListView();
                break;

            case R.id.action_del:
                delAllIMEIData();
                break;

            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in_s, R.anim.slide_out_s);
                break;
            default:
                rValue = super.onOptionsItemSelected(item);
        }

        return rValue;
    }

    /**
     * Opens the list screen only when at least one row exists; otherwise a no-data dialog is
     * shown.
     */
    private void showScanListView() {
        int rCount = readDB("");
        if (rCount > 0) {
            resetScreen();
            Intent ScanListActivity = new Intent(mContext, act_ScanneView.class);
            startActivity(ScanListActivity);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_stay);
        } else {
            showMessageDialog(getString(R.string.local_list_nodata), DIALOG_NON);
        }

    }

    /**
     * The count is read before deleting because deleDB reports nothing. With 5 rows, the message
     * is formatted with 5 and the badge is set straight to 0.
     */
    private void delAllIMEIData() {
        int rCount = readDB("");
        openTransaction();
        deleDB("");
        closeTransaction();
        mtvNotilist.setText(Util.IntToStr(0));
        String sMess = String.format(getString(R.string.local_del_imei_result), rCount);
        resetScreen();
        viewTxtMessage(sMess, SUCCESS);
        showMessageDialog(sMess, DIALOG_NON);
    }

    /**
     * Unknown codes keep the previous colour but still replace the text.
     */
    private void viewTxtMessage(String sMessage, int mCode) {
        switch (mCode) {
            case SUCCESS:
                mResultText.setTextColor(Color.parseColor("#FF0000FF"));
                break;
            case ERROR:
                mResultText.setTextColor(Color.parseColor("#FFFF0000"));
                break;
            case NORMAL:
                mResultText.setTextColor(Color.parseColor("#FF000000"));
                break;

            default:
                break;
        }
        mResultText.setText(sMessage);
    }

    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_s, R.anim.slide_out_s);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK and the click action always
     * runs. DIALOG_EDITTEXT_BLANK clears the input, DIALOG_RESET clears the screen and re-enables
     * scanning, and DIALOG_NON does nothing.
     */
    private void showMessageDialog(String sMessage, final int onClickCode) {
        // The country code only chooses the OK label: TH uses m_dialog_ok_TH, every other country
        // m_dialog_ok. The click actions are the same in all three branches.
        Locale systemLocale = mContext.getResources().getConfiguration().locale;
        String strCountryCode = systemLocale.getCountry();
        AlertDialog.Builder MessageDialog = new AlertDialog.Builder(mActivity);
        MessageDialog.setTitle(R.string.app_name);
        MessageDialog.setCancelable(false);
        MessageDialog.setMessage(sMessage);
        if (strCountryCode.equals("KR")) {
            MessageDialog.setPositiveButton(R.string.m_dialog_ok, new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (onClickCode) {
                        case DIALOG_EDITTEXT_BLANK:
                            resetIMEIBlankTimer();
                            break;

                        case DIALOG_RESET:
                            // Resets the form and shows the no-data message, then re-enables
                            // scanning.
                            showErrBarCode();
                            mBarCodeEnable = true;
                            break;

                        default:
                            break;
                    }
                }
            });
        } else if (strCountryCode.equals("TH")) {
            MessageDialog.setPositiveButton(R.string.m_dialog_ok_TH, new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (onClickCode) {
                        case DIALOG_EDITTEXT_BLANK:
                            resetIMEIBlankTimer();
                            break;

                        case DIALOG_RESET:
                            showErrBarCode();
                            mBarCodeEnable = true;
                            break;

                        default:
                            break;
                    }
                }
            });
        } else {
            MessageDialog.setPositiveButton(R.string.m_dialog_ok, new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (onClickCode) {
                        case DIALOG_EDITTEXT_BLANK:
                            resetIMEIBlankTimer();
                            break;

                        case DIALOG_RESET:
                            showErrBarCode();
                            mBarCodeEnable = true;
                            break;

                        default:
                            break;
                    }
                }
            });
        }

        MessageDialog.show();
    }

    /**
     * Shows the count with comma grouping. It does nothing before onCreateOptionsMenu has bound
     * the badge view.
     */
    private void setNotiCount(int iCount) {
        if (mtvNotilist != null) {
            mtvNotilist.setText(Util.IntToCommaStr(iCount));
        }
    }

    /**
     * Refreshes the badge on each return to the screen. The receiver is registered here and
     * unregistered in onPause, so it only runs while the activity is resumed.
     */
    protected void onResume() {
        super.onResume();
        readDB("");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantSplus.DEL_TWO_WEEKS_AGO_BROADCAST);
        registerReceiver(mDelTwoWeeksAgo, filter);
    }

    protected void onPause() {
        super.onPause();
        unregisterReceiver(mDelTwoWeeksAgo);
    }

    /**
     * Re-enables all controls and clears the input and status line. An exception is logged rather
     * than thrown.
     */
    private void resetScreen() {
        try {
            mButSubmit.setClickable(true);
            mButReset.setClickable(true);
            mIbCamera.setClickable(true);
            mBarText.setEnabled(true);
            mBarText.setText("");
            viewTxtMessage("", NORMAL);
        } catch (Exception e) {
            DebugLog.e(TAG, "resetScreen()::" + e.getMessage());
        }
    }

    /**
     * Must be paired with closeTransaction. writeDB and deleDB run on the handle opened here,
     * because readDB closes mSQLDb after every read.
     */
    private void openTransaction() {
        // Opens a writable handle and begins a transaction on it. The handle stays in mSQLDb for
        // writeDB or deleDB.
        mSQLDb = mDB.getWritableDatabase();
        mSQLDb.beginTransaction();
    }

    /**
     * Always marks the transaction successful, so everything executed since openTransaction is
     * committed, including after a deleDB error it caught. It then closes the handle and the
     * DBManager.
     */
    private void closeTransaction() {
        if (mSQLDb != null){
            mSQLDb.setTransactionSuccessful();
            mSQLDb.endTransaction();
            mSQLDb.close();
        }
        if (mDB != null) mDB.close();
    }

    /**
     * Input filter that drops an inserted chunk entirely if any character in it is not a letter or
     * digit. Returning "" discards the insert, and null keeps it as typed; pasting "A-1", for
     * example, inserts nothing.
     */
    public InputFilter filterAlphaNum = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Pattern ps = Pattern.compile("^[a-zA-Z0-9]*$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

}
