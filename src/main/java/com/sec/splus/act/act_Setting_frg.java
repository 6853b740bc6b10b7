/*
 * Shows the frg_Setting fragment as the whole screen, with an up arrow on the action bar. Pressing
 * up or back finishes the activity with the same slide animation.
 */
package com.sec.splus.act;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.sec.splus.R;
import com.sec.splus.util.DebugLog;

public class act_Setting_frg extends Activity {
	private String TAG = act_Setting_frg.class.getSimpleName();
	private frg_Setting mFrg;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        

        DebugLog.d(TAG, "onCreate()");
		setTitle("Configuration");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setLogo(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));	

        mFrg = new frg_Setting();
        // No layout is set, so the fragment replaces the window's root content view.
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFrg).commit();   
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = true;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.slide_in_s, R.anim.slide_out_s);
		break;
		default:
			bReturn = super.onOptionsItemSelected(item);
		}
		return bReturn;
	}
    @Override
	public void onBackPressed() {
	    finish();
		overridePendingTransition(R.anim.slide_in_s, R.anim.slide_out_s);
		return;
	}
    /**
     * Only logs. It is public so that code holding this activity can call it.
     */
    public void ResultFromFrag(){
    		DebugLog.d(TAG, "==ResultFromFrag()==");
    }
}
