/*
 * Shows a static cloud-state screen whose only action is the back button sending REQ_FORM_BACK;
 * onPush marks it FORM_TOP.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;

public class FormMeCloudState extends Form {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			// Kept in the field so later onCreateView calls return the same view instead of
			// inflating again.
			view = inflater.inflate(R.layout.form_me_cloud_state, null);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_back) {
			sendMessage(Event.REQ_FORM_BACK);
		}
	}

	@Override
	public void onPush(boolean flag) {
		setFormtype(FormType.FORM_TOP);
	}

}
