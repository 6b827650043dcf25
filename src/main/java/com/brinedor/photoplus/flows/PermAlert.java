/*
 * Asks the user for runtime permissions listed in the flow variable under the permission key. The
 * list is either a comma-separated string or a list whose items are converted with toString. The
 * flow box context is cast to an Activity for the check and the request. The flow continues right
 * away without waiting for the user's answer.
 */
package com.brinedor.photoplus.flows;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.util.List;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermAlert extends FlowPoint {

	
	final String key_permission = "permissioin";
	public PermAlert() {
	}

	@Override
	public void run(FlowBox flow) throws Exception 
	{
		
		Object pelement = flow.getValue(params.get(key_permission));
		// Any other value type, including null, skips the request and just continues.
		if(pelement instanceof  String)
		{
			String[] perms = flow.getVarString(params.get(key_permission)).split(",");
			// Only the first permission decides whether to ask; if it is granted, none of the
			// others is requested. The request code is 100.
			if(ContextCompat.checkSelfPermission((Activity)flow.getContext(), perms[0]) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions((Activity)flow.getContext(), perms,100);	
			
			}
		}
		else if(pelement instanceof  List<?>)
		{
			List<?> permlist = (List<?>)pelement;
			String[] permarray = new String[permlist.size()];
			for(int i=0; i <permlist.size();++i)
			{
				Object item = permlist.get(i);
				permarray[i] = item.toString();
			}
			if(ContextCompat.checkSelfPermission((Activity)flow.getContext(), permarray[0]) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions((Activity)flow.getContext(), permarray,100);	
			}
		}
		
		flow.notifyFlowContinue();
	}

}
