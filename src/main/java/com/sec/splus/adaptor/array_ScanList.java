/*
 * Holds one scanned entry for the scan list adaptor; the no-argument constructor leaves the flag
 * false, the number 0 and every string empty, and the other sets all five fields.
 */
package com.sec.splus.adaptor;

public class array_ScanList {
	public boolean  bCheckDel	    = false;
	public int      iNumber		    = 0;
	public String	strIMEINUM 	    = ""; 
	public String	strIMEINUM_ASTRIC = ""; 
	public String	strDate 	    = "";

	public array_ScanList()  {
	}
		
	public array_ScanList(boolean _bCheckDel, 
						  int 	  _iNumber,
						  String  _strIMEINUM,
						  String  _strIMEINUM_ASTRIC,
			              String  _strDate) {
		bCheckDel	 	  = _bCheckDel;
		iNumber		 	  = _iNumber;
		strIMEINUM 		  = _strIMEINUM;
		strIMEINUM_ASTRIC = _strIMEINUM_ASTRIC;
		strDate		 	  = _strDate;	
	}
}
