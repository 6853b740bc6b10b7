/*
 * Backs a list of scanned entries. Each row shows a delete checkbox, the entry number as text from
 * Util.IntToCommaStr padded on the left with spaces to a shared width, and the masked identifier
 * string, with the date view hidden. The width mMaxLength is recomputed in the constructor and in
 * notifyDataSetChanged, so callers that change the list should call notifyDataSetChanged. Checkbox
 * clicks go out through adaptorEvent, and the adaptor never writes bCheckDel itself.
 */
package com.sec.splus.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.splus.R;
import com.sec.splus.util.DebugLog;
import com.sec.splus.util.Util;

import java.util.ArrayList;

public class adaptor_ScanList extends BaseAdapter {
	private String TAG = adaptor_ScanList.class.getSimpleName();

	private LayoutInflater mInflater = null;
	private ArrayList<array_ScanList> mScanList = null;
	private ViewHolder 	mViewHolder = null;
	private Context 	mContext= null;
	private adaptorEvent mAdaptorEvent;
	private int 		mMaxLength = 0;

    /**
     * Receives each user click on a row checkbox, with the row position and the checkbox state
     * after the click.
     */
    public static interface adaptorEvent {
    	public void CheckBox(int iPosition, boolean bSelect);
    }			
	
	public adaptor_ScanList(Context 	  _Context, 
							ArrayList<array_ScanList> _Arrays,
							adaptorEvent _AdaptorEvent)  {
		mContext 	  = _Context;
		mInflater 	  = LayoutInflater.from(_Context);
		mScanList 	  = _Arrays;
		mAdaptorEvent = _AdaptorEvent;
		mMaxLength = getMaxLength();
	}	
	
	public void recalcMaxLength() {
		mMaxLength = getMaxLength();
	}
	
	/**
	 * Takes the largest iNumber, starting from 0, so an empty list or one with only negative
	 * numbers yields the length of Util.IntToCommaStr(0).
	 */
	private int getMaxLength() {
		int iNum = 0;
		for(int i = 0; i < mScanList.size(); i++) {
			if(mScanList.get(i).iNumber > iNum) 
				iNum = mScanList.get(i).iNumber;
		}
		DebugLog.d(TAG, "getMaxLength()::"+mScanList.size()+"::"+ iNum);
		return Util.IntToCommaStr(iNum).length(); 
	}
	
	/**
	 * Prepends mMaxLength minus the text length in spaces; with mMaxLength 6 and text "42" the
	 * result is four spaces then "42", and text as long or longer comes back unchanged.
	 */
	private String rightAlignStr(String sText) {
		String  sConvertText = "";
	
		int iLen = mMaxLength-sText.length();
		if( iLen > 0) {
			for(int i = 0; i < iLen; i++) 
				sConvertText = sConvertText+ " ";
		}
		return sConvertText + sText;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	class ViewHolder {
		public CheckBox		tv_chkDel 	= null;	
		public TextView 	tv_txtNum 	= null;
		public TextView 	tv_txtIMEI 	= null;
		public TextView 	tv_txtDate 	= null;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		recalcMaxLength();
		DebugLog.d(TAG, "notifyDataSetChanged()");
	}
	
	@Override
	public int getCount() {
		return mScanList.size();
	}

	@Override
	public array_ScanList getItem(int position) {
		return mScanList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View v;
		
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			v = mInflater.inflate(R.layout.act_scanview_list_layout, null);
			
			mViewHolder.tv_chkDel 	= v.findViewById(R.id.chkDel);
			mViewHolder.tv_txtNum 	= v.findViewById(R.id.txtNum);
			mViewHolder.tv_txtIMEI 	= v.findViewById(R.id.txtIMEI);
			mViewHolder.tv_txtDate 	= v.findViewById(R.id.txtDate);
			mViewHolder.tv_txtDate.setVisibility(View.GONE);
			
			// Attached once per inflated row; it reads the position from the checkbox tag, which
			// is rebound on every call, so a recycled row reports its current position.
			mViewHolder.tv_chkDel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
	        		int p = (Integer) v.getTag();
	        		mAdaptorEvent.CheckBox(p, ((CheckBox)v).isChecked());
				}
			});
									
			v.setTag(mViewHolder);

		} else {
			v = convertView;
			mViewHolder= (ViewHolder) v.getTag();
		}
		
		final array_ScanList p = getItem(position);
		
		// Set on every bind for the click listener above; setChecked does not invoke the click
		// listener, so binding raises no event.
		mViewHolder.tv_chkDel.setTag(position);
		mViewHolder.tv_chkDel.setChecked(p.bCheckDel);
		mViewHolder.tv_txtNum.setText(rightAlignStr(Util.IntToCommaStr(p.iNumber)));
		mViewHolder.tv_txtIMEI.setText(p.strIMEINUM_ASTRIC);
		
		return v;
	}

	//////////////////////////////////////////////////////////////////////
	private void showMessage(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
	
	
}
