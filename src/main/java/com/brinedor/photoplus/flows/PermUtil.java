/*
 * Checks the one permission named by the flow variable under the permission key against the flow
 * box context. It stores 1 under the result key if granted, else 0, then continues.
 */
package com.brinedor.photoplus.flows;

import android.content.pm.PackageManager;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import android.support.v4.content.ContextCompat;

public class PermUtil extends FlowPoint {

	
	final String key_permission = "permissioin";
	final String key_result = "result";
	public PermUtil() {
	}

	@Override
	public void run(FlowBox flow) throws Exception 
	{
		String permorigin = flow.getVarString(params.get(key_permission)) ;
		// The context is passed without an Activity cast, and nothing here prompts the user.
		int checkresult = ContextCompat.checkSelfPermission(flow.getContext(), permorigin);
		
		boolean havePerm = checkresult == PackageManager.PERMISSION_GRANTED;
		
		flow.setValue(params.get(key_result), havePerm ? 1 : 0);
		
		flow.notifyFlowContinue();
	}

}
