/*
 * Shows a static introduction layout and sends a back request when its back control is clicked.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;

public class FormFunctionDescript extends Form {

	@Override
	public FormType getFormtype() {
		return FormType.FORM_TOP;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The layout is inflated once and cached, so later calls return the same view instance.
		if (view == null) {
			view = inflater.inflate(R.layout.form_introduce_premium, null);
		}
		
		return view;
	}
	
	
	View view;


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.form_introduce_back) {
			
			// The form type is reset to FORM_TOP before leaving.
			setFormtype(FormType.FORM_TOP);
			sendMessage(Event.REQ_FORM_BACK);
		}
		
	}


}
