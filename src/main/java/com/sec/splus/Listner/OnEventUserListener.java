package com.sec.splus.Listner;

public interface OnEventUserListener {

	public void onEvent(int type);

	/**
	 * Variant of onEvent that passes extra values along with the event type.
	 */
	public void onEvent(int type, int arg1, String line1Number, String msisdn, String deviceID,
			String firstName, int phoneType, String mMergedGroup);

}
