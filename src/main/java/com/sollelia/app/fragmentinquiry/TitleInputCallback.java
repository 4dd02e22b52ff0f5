/*
 * Receives the text entered in the title-edit dialog, stores it in the activity's inputTitle, then
 * sends a "u" request for the captured bill id with that title.
 */
package com.sollelia.app.fragmentinquiry;

import com.sollelia.app.bizlayer.DataCallback;

class TitleInputCallback implements DataCallback{
	final WaterInqueryFragment fragment;
	final String billId;

	TitleInputCallback(WaterInqueryFragment fragment, String billId){
		this.fragment = fragment;
		this.billId = billId;
	}
	
	@Override
	public void onDataInserted(String data) {
		fragment.inputTitle = data;
		fragment.deletAndUpdateBillQuiry("u", billId, fragment.inputTitle);
		
	}
}
