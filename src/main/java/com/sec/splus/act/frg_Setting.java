/*
 * A settings screen that loads preferences from XML, shows each one's current value as its
 * summary, and keeps the stored area URL in step with the chosen regional HQ. onCreate runs
 * setOnCreate, which fills the summaries and hooks up the listeners while mbStart holds back
 * writes to the area. If the stored URL is still shorter than 10 characters, a delayed task resets
 * the area and opens the region list. Typed area URLs pass through CustomSearchURLValidator and
 * isValid before they are saved. onDestroy saves the area summary, drops the pending task and
 * unregisters the change listener.
 */
package com.sec.splus.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.sec.splus.R;
import com.sec.splus.util.ConstantSplus;
import com.sec.splus.util.DebugLog;
import com.sec.splus.util.RbPreference;
import com.sec.splus.widget.SplusEditTextPreference;
import com.sec.splus.widget.SplusListPreference;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class frg_Setting extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Scratch reference reused by several methods; each one looks it up again before using it.
     */
    private Preference mPref;
    private SplusListPreference mListPreference;
    private SplusEditTextPreference mEditTextPreference;
    private RbPreference mRbPreference;
    private Context mContext;
    /**
     * Read at the index the list preference reports for the chosen value, so it must stay in the
     * same order as that list's values.
     */
    private String[] mHQ_Array;
    private String[] mHQ_NAME_Array;
    private String mSummaryStr;
    private String mPrefixStr;
    /**
     * Stays true while setOnCreate runs, so setArea only records mFirstUrl. At that point
     * mEditTextPreference is not yet assigned.
     */
    private boolean mbStart = true;
    /**
     * Area URL chosen for the stored (or first) regional HQ during setOnCreate; setAreaBlank falls
     * back to it.
     */
    private String mFirstUrl = "";
    private String mHQ_Text = "";
    private String TAG = frg_Setting.class.getSimpleName();
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d(TAG, "**onCreate()**");
        mContext = getActivity().getApplicationContext();
        mRbPreference = new RbPreference(mContext);

        mHQ_Array = getResources().getStringArray(R.array.regional_hq_entryvalues);
        mHQ_NAME_Array = getResources().getStringArray(R.array.regional_hq_entries);

        setOnCreate();

        if (ConstantSplus.AREA_URL.length() < 10) {
            if (ConstantSplus.BAR_CODE_TEST == false) {
                // The 500 ms delay lets the screen finish building before its root adapter is
                // read.
                mHandler.postDelayed(mSelectRegionTask, 500);
            }
        }
    }

    private Runnable mSelectRegionTask = new Runnable() {
        @Override
        public void run() {
            // Puts the area back to mFirstUrl before the region list opens.
            setAreaBlank();   //Init Area
            ListAdapter adapter = getPreferenceScreen().getRootAdapter();
            int index = -1;
            // looking for the list item's position in our adapter
            DebugLog.d(TAG, "adapter :: " + adapter);
            for (int i = 0; i < adapter.getCount(); i++) {
                // Compared by identity because the adapter holds the same preference objects as
                // the screen.
                if (adapter.getItem(i) == mListPreference) {
                    index = i;
                    // simulate a click on the list item mypref
                    getPreferenceScreen().onItemClick(null, null, index, adapter.getItemId(i));
                    break;
                }
            }
        }
    };

    private void setOnCreate() {
        // Keeps setArea from writing while the listeners below are first run, since
        // mEditTextPreference is still null then.
        mbStart = true;

        // Must run before the XML loads, so the country row shows the value stored here.
        getCountryInformation();

        addPreferencesFromResource(R.xml.splus_setting_prefe); // Load the preferences from an XML resource

        // Each call attaches the summary listener and runs it once. For the HQ row this also sets
        // mFirstUrl by way of setArea.
        setOnPreferenceChange(findPreference(ConstantSplus.KEY_AN_COUNTRY));
        setOnPreferenceChange(findPreference(ConstantSplus.KEY_AN_VERSIONCODE));
        setOnPreferenceChange(findPreference(ConstantSplus.KEY_AN_VERSIONNAME));
        setOnPreferenceChange(findPreference(ConstantSplus.KEY_AN_REGIONAL_HQ));
        setOnPreferenceChange(findPreference(ConstantSplus.KEY_AN_AREA));

        onSharedPreferenceChanged(mRbPreference.mPref, ConstantSplus.KEY_AN_COUNTRY);
        onSharedPreferenceChanged(mRbPreference.mPref, ConstantSplus.KEY_AN_VERSIONCODE);
        onSharedPreferenceChanged(mRbPreference.mPref, ConstantSplus.KEY_AN_VERSIONNAME);
        onSharedPreferenceChanged(mRbPreference.mPref, ConstantSplus.KEY_AN_REGIONAL_HQ);
        onSharedPreferenceChanged(mRbPreference.mPref, ConstantSplus.KEY_AN_AREA);

        PreferenceScreen preferences = getPreferenceScreen();
        // Later changes refresh summaries through onSharedPreferenceChanged until onDestroy
        // unregisters it.
        preferences.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        mEditTextPreference = (SplusEditTextPreference) preferences.findPreference(ConstantSplus.KEY_AN_AREA);
        mEditTextPreference.setOnPreferenceChangeListener(new CustomSearchURLValidator());
		
        ConstantSplus.AREA_URL = mRbPreference.getValue(ConstantSplus.KEY_AN_AREA, "");

        mListPreference = (SplusListPreference) preferences.findPreference(ConstantSplus.KEY_AN_REGIONAL_HQ);
        mbStart = false;
    }

    public void setContext(Context _Context) {
        DebugLog.d(TAG, "**setContext()**");
        this.mContext = _Context;
        mRbPreference = new RbPreference(mContext);
    }

    /**
     * Stores the English name of the device locale's country (en_US gives "United States"). The
     * country code is only logged.
     */
    private void getCountryInformation() {
        Locale mlocale = mContext.getResources().getConfiguration().locale;
        String strDisplayCountry = mlocale.getDisplayCountry(Locale.ENGLISH);
        String strCountryCode = mlocale.getCountry();

        mRbPreference.put(ConstantSplus.KEY_AN_COUNTRY, strDisplayCountry);
        DebugLog.d(TAG, "Country Name[ " + strCountryCode + " ] ");
    }

    /**
     * The context argument is ignored, so both helpers always go through mRbPreference. getPref
     * returns "" when the key is missing.
     */
    private void putPref(String key, String value, Context context)
    {
        mRbPreference.put(key, value);
    }

    private String getPref(String key, Context context)
    {
        return mRbPreference.getValue(key, "");
    }

    /**
     * Runs the listener once right away with the stored value ("" if none), so the summary is
     * filled before the user changes anything.
     */
    private void setOnPreferenceChange(Preference mPreference) {
        mPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
        onPreferenceChangeListener.onPreferenceChange(
                mPreference,
                PreferenceManager.getDefaultSharedPreferences(mPreference.getContext()).getString(mPreference.getKey(), ""));
    }

    private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String stringValue = newValue.toString();
            DebugLog.d(TAG, "preference.setSummary(" + stringValue + ") key(" + preference.getKey() + ")");

            if (preference instanceof android.preference.EditTextPreference) {
                preference.setSummary(stringValue);
            } else if (preference instanceof android.preference.ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // Returns -1 for an empty or unknown value. That case falls back to entry 0, so
                // the first entry is shown and used.
                int index = listPreference.findIndexOfValue(stringValue);

                if(index<0)
                    index = 0;

                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

                if (listPreference.getKey().equals(ConstantSplus.KEY_AN_REGIONAL_HQ)) {
                    // Stores the HQ value, then pushes the matching URL into the area row, which
                    // setArea skips while mbStart is true.
                    putPref(ConstantSplus.KEY_AN_REGIONAL_HQ, stringValue.trim(), mContext);

                    String sData = mHQ_Array[index];
                    setArea(sData);
                }
            } else if (preference instanceof android.preference.RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary("Is set to silent");

                } else {
                    // An empty value means silent and is handled above; a URI that does not
                    // resolve gives null and clears the summary.
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        String name = ringtone.getTitle(preference.getContext());

                        preference.setSummary(name);
                    }
                }

            }

            // Always accepts, so the preference framework saves the new value itself.
            return true;
        }
    };

    private class CustomSearchURLValidator implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
            // Whatever this returns decides whether the framework keeps the typed text.
            return chkPreferenceChange(newValue);
        }
    }

    /**
     * An invalid value shows a non-cancelable dialog and is rejected. A valid one is trimmed,
     * stored, copied to AREA_URL and reported to the activity. Any exception is logged and the
     * value is rejected.
     */
    private boolean chkPreferenceChange(Object newValue) {
        try {
            DebugLog.d(TAG, "chkPreferenceChange::newValue[" + newValue + "]");

            if (isValid(newValue) == false) {
                DialogFragment newAlertValidDialog = new AlertValidDialog();
                newAlertValidDialog.setCancelable(false);
                newAlertValidDialog.show(getFragmentManager(), TAG);
                return false;
            } else {
                putPref(ConstantSplus.KEY_AN_AREA, newValue.toString().trim(), mContext);

                // Read back from the store so AREA_URL matches what was saved.
                ConstantSplus.AREA_URL = getPref(ConstantSplus.KEY_AN_AREA, mContext);

                ((act_Setting_frg) getActivity()).ResultFromFrag();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isValid(Object newValue) {
        boolean ret = false;
        if (null != newValue) {
            String text = newValue.toString();
            if (!text.isEmpty()) {
                // Remove format specifiers before parsing
                text = text.replaceAll("%[st]", "").replaceAll("%f(?![0-9a-f])", "");

                try {
                    URI uri = new URI(text);
                    // Valid only if the URL has a scheme
                    if (uri.getScheme() != null) {
                        ret = true;
                    }
                } catch (URISyntaxException ok) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        try {
            // Returns null for keys not on this screen, and the resulting exception is caught
            // below.
            mPref = findPreference(key);

            mSummaryStr = (String) mPref.getSummary();
            mPrefixStr = sharedPreferences.getString(key, "");

            if (key.equals(ConstantSplus.KEY_AN_AREA) && mPrefixStr.equals("")) {
                mPrefixStr = "http://";
            }

            mPref.setSummary(mPrefixStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before mbStart is cleared this only records the URL. After that it updates the summary, the
     * store, AREA_URL and the edit box together.
     */
    private void setArea(String sValue) {
        if (mbStart == false) {
            mPref = findPreference(ConstantSplus.KEY_AN_AREA);
            mPref.setSummary(sValue);
            putPref(ConstantSplus.KEY_AN_AREA, sValue, mContext);
            ConstantSplus.AREA_URL = getPref(ConstantSplus.KEY_AN_AREA, mContext);

            mEditTextPreference.setText(sValue);
        } else {
            mFirstUrl = sValue;
        }
    }

    private void setRegion(String sValue) {
        mPref = findPreference(ConstantSplus.KEY_AN_REGIONAL_HQ);
        mPref.setSummary(sValue);
        putPref(ConstantSplus.KEY_AN_REGIONAL_HQ, sValue, mContext);

        mListPreference.setValue(sValue);
    }

    /**
     * Writes mFirstUrl back to the summary, the store, AREA_URL and the edit box.
     */
    private void setAreaBlank() {
        mPref = findPreference(ConstantSplus.KEY_AN_AREA);
        mPref.setSummary(mFirstUrl);
        putPref(ConstantSplus.KEY_AN_AREA, mFirstUrl, mContext);
        ConstantSplus.AREA_URL = getPref(ConstantSplus.KEY_AN_AREA, mContext);

        mEditTextPreference.setText(mFirstUrl);
    }

    private void saveAreaValue() {
        mPref = findPreference(ConstantSplus.KEY_AN_AREA);

        String sVal = mPref.getSummary().toString().trim();
        putPref(ConstantSplus.KEY_AN_AREA, sVal, mContext);
        ConstantSplus.AREA_URL = getPref(ConstantSplus.KEY_AN_AREA, mContext);

        mEditTextPreference.setText(sVal);
    }

    @Override
    public void onDestroy() {
        // Runs before the listener is removed, so the write can still refresh summaries.
        saveAreaValue();
        // Keeps a pending region task from running on a destroyed fragment.
        mHandler.removeCallbacks(mSelectRegionTask);
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    /**
     * Static, so the framework can recreate the dialog without an outer fragment.
     */
    public static class AlertValidDialog extends DialogFragment {
        public AlertValidDialog newInstance() {
            AlertValidDialog frag = new AlertValidDialog();
            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.msg_invalid_value)
                    .setPositiveButton(R.string.m_dialog_ok, null)
                    .create();
        }
    }
}
