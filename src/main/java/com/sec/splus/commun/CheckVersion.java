/*
 * Asks the server for the latest app version as soon as it is constructed, by posting a JSON
 * request with Volley and arming a Timer. Whichever finishes first, a response, a Volley error or
 * the timer, cancels the timer, stops the queue and reports a result code to the listener, with 1
 * as the first argument. A reply with result OK is parsed into static ConstantSplus fields for the
 * package and default locations and the version name and code, which the caller reads after
 * RESULT_OK.
 */
package com.sec.splus.commun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sec.splus.Listner.OnEventUserListener;
import com.sec.splus.util.ConstantSplus;
import com.sec.splus.util.DebugLog;
import com.sec.splus.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion {
    public  static    boolean IS_WORKING = false;
    private Context   mContext;
    private Activity  mActivity;
    
    private RequestQueue mQueue;
    private JsonObjectRequest mJsonRequest; 
    private StringRequest mStringRequest;
    
    private OnEventUserListener mListener;
	private String mStrRecv ="";
	private String mStrFunction = "";
	private PackageInfo mVersion = null;
    private Timer mTimer = null;
	private TimerTask mTask = null;
	
	private String TAG = CheckVersion.class.getSimpleName();

	
	
    /**
     * Stores its arguments and starts the request at once, so the listener and activity must be
     * ready to receive events before construction.
     */
    public CheckVersion(Activity   _Activity,
			       	 	Context    _Context,
			       	 	OnEventUserListener _OnEventUserListener,
                     	PackageInfo _Version) {
     	mActivity = _Activity;
       	mContext  = _Context;
       	
       	mListener    = _OnEventUserListener;
  		mVersion    = _Version;
      	
   		jsonRequest();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	//가장 최근버전이 있는 PATH 
	//////////////////////////////////////////////////////////////////////////////////////
	private void jsonRequest() { 
		//////////////////////////////////////////////////////
		//JSON 으로 보낼 포맷(postData) 생성
		//////////////////////////////////////////////////////
		DebugLog.d(TAG, "PostData :: jsonRequest() START");
	 					
		// The request body is {"behavior":"VersionCheck","parameters":[]}, with an empty parameter
		// array.
		JSONObject jsonObj = new JSONObject();
	     	
		JSONArray  jsonArray = new JSONArray();
	    
		try {
			jsonObj.put("behavior", "VersionCheck");
   			jsonObj.put("parameters",jsonArray);
   			
   			String vURL = ConstantSplus.VERSION_CHECK_URL;
   			DebugLog.d(TAG, "URL      :: "+ConstantSplus.VERSION_CHECK_URL); 
   			DebugLog.d(TAG, "PostData :: "+jsonObj.toString()); 
   			//////////////////////////////////////////////////////
   			//실제 POST TRANSFER 수행
   			//////////////////////////////////////////////////////
   			mQueue  = Volley.newRequestQueue(mContext);
	   		// Both callbacks cancel the timer and stop the queue before reporting, ending the
	   		// timeout path and any further Volley work.
	   		mJsonRequest = new JsonObjectRequest(Request.Method.POST,vURL, jsonObj, new Response.Listener<JSONObject>() {
	   			//RECV DATA FROM URL
	   			@Override
	   			public void onResponse(JSONObject response) {
	   				DebugLog.d(TAG, "RECV Data From URL "+response.toString());
	   				mTimer.cancel();
	   				mQueue.stop();
	   				parseJsonVersion(response);
	   			}
	   		}, new Response.ErrorListener() {
	   			//URL ERROR(TIMEOUT 등)
	   			@Override
     			public void onErrorResponse(VolleyError error) {
	   				DebugLog.d(TAG, "Error START============================================");	
	   				DebugLog.d(TAG, "Error [getPOSTJsonSSLRequest] "+error.toString());	
	   				mTimer.cancel();
	   				mQueue.stop();
	   				DebugLog.d(TAG, "Error [getPOSTJsonSSLRequest] SEND Error Event");
	   				DebugLog.d(TAG, "Error END============================================");	
	   				
	   				mListener.onEvent(1, ConstantSplus.RESULT_FAIL_CONNECTION, "", "", "","", 0, "");	
           		}
    		});
	   		// Each attempt waits 2500 ms, and the backoff multiplier 1 keeps that wait for
	   		// Volley's default retry count; the Timer below caps the whole exchange separately.
	   		mJsonRequest.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));		
   			mQueue.add(mJsonRequest);
   			// Armed after the request is queued; the callbacks above rely on mTimer having been
   			// set here.
   			setTimeOut();
   			
		} catch (JSONException e) {
			e.printStackTrace();
		}	   		
	}
	
	private void setTimeOut() {
		// Runs on the Timer's own thread, so the work is posted to the UI thread, where it cancels
		// the request so Volley delivers no late response, then reports RESULT_NORESPONSE.
		mTask = new TimerTask() {
            @Override
            public void run() {
            	mActivity.runOnUiThread(new Runnable() {
       		 		public void run() {
       		 			mJsonRequest.cancel();
       		 			mTimer.cancel();
       		 			mQueue.stop();
	       		 		DebugLog.d(TAG, "Timer[TIMEOUT]");
	       		 		mListener.onEvent(1, ConstantSplus.RESULT_NORESPONSE, "", "", "","", 0, "");	
	       		 	}						      
       			});
            }
        };
        mTimer = new Timer();
        // Fires once after ConstantSplus.TIMEOUT_MAX milliseconds.
        mTimer.schedule(mTask, ConstantSplus.TIMEOUT_MAX);	
	}
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////
	//파싱하여 다음 이벤트로 넘김 
	@SuppressLint("DefaultLocale")
	private void parseJsonVersion(JSONObject response) {
		// Cleared first, so a reply whose result is not OK, or whose rows array is empty, leaves
		// empty strings rather than values from an earlier check.
		ConstantSplus.PA_PACKAGELOCATION   ="";
		ConstantSplus.PA_DEFAULTLOCATION   ="";
		ConstantSplus.PA_VERSIONNAME       ="";
		ConstantSplus.PA_VERSIONCODE       ="";
		
    	try {
    	   	String strMessage = response.getString("message"); 
        	String strResult  = response.getString("result");
      		
        	DebugLog.d(TAG, "*parseJsonVersion*********"); 
       		DebugLog.d(TAG, "json:message:: "+strMessage); 
       		DebugLog.d(TAG, "json:result:: "+strResult); 
       		
       		// The comparison is exact and case-sensitive, so any other result, including "ok",
       		// reports RESULT_FAIL.
       		if(strResult.equals("OK")) {
       			DebugLog.d(TAG, "Array");
       			
       			JSONArray rows = response.getJSONArray("rows");
       			
       			// Each row overwrites the same four fields, so the last row wins; an empty rows
       			// array still reports RESULT_OK with all four left empty.
       			for(int i = 0; i < rows.length(); i++) {	
       				JSONObject c = rows.getJSONObject(i);
       				ConstantSplus.PA_PACKAGELOCATION   = Util.getConvertURL(c.getString("PackageLocation").trim());
       				ConstantSplus.PA_DEFAULTLOCATION   = Util.getConvertURL(c.getString("DefaultLocation").trim());
       				ConstantSplus.PA_VERSIONNAME       = c.getString("VersionName");
       				ConstantSplus.PA_VERSIONCODE       = c.getString("VersionCode");
       			}
       			mListener.onEvent(1, ConstantSplus.RESULT_OK, "", "", "", "", 0, "");	
       		}else {
       			mListener.onEvent(1, ConstantSplus.RESULT_FAIL, "", "", "", "", 0, "");	
       		}
       		DebugLog.d(TAG, "json:PACKAGELOCATION :: "+ConstantSplus.PA_PACKAGELOCATION); 
       		DebugLog.d(TAG, "json:DEFAULTLOCATION :: "+ConstantSplus.PA_DEFAULTLOCATION); 
       		DebugLog.d(TAG, "json:PA_VERSIONNAME  :: "+ConstantSplus.PA_VERSIONNAME); 
       		DebugLog.d(TAG, "json:VERSIONCODE     :: "+ConstantSplus.PA_VERSIONCODE); 
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.onEvent(1, ConstantSplus.RESULT_FAIL, "", "", "", "", 0, "");	
		}
    	
	}
}
