/*
 * Asks the user for an email address and, once it matches the email pattern, stores it on the
 * global MUser and moves on to the first PIN step. An email passed in through onValue prefills the
 * field each time the view is created. A value that fails the check does nothing and shows no
 * message.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.model.MUser;

import java.util.regex.Pattern;

//用于绑定邮箱
public class FormLoginBindEmail extends Form {
	View view;
	EditText editText_email;
	int type;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (view == null) {
			view = inflater.inflate(R.layout.form_login_bind_email, null);
		}
		
		findview();
		changelistener();
		// Prefill comes from onValue, so it must be received before the view is created.
		if (email != null) {
			editText_email.setText(email);
		}
		// Hides the waiting indicator once this form's view is ready.
		sendMessage(Event.REQ_WAITTING_HIDE);
		return view;
	}
	
	
	public void findview(){	
		editText_email = (EditText) view.findViewById(R.id.form_login_bind_email_email);	
	}
	
	public void changelistener(){
		editText_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared on focus and not restored when focus is lost.
				if (hasFocus) {
					((TextView) v).setHint("");
				}
			}
		});
	}
	
	
	@Override
	public boolean isScreen() {
		return true;
	}
	public boolean isEmail(String email) {
		if (email == null || "".equals(email))
			return false;
		return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(email).matches();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.form_login_bind_email_btn) {
			// Any exception from reading the field, the cast or the global lookup is swallowed,
			// leaving the form where it is.
			try {
				String email = editText_email.getText().toString();
				if(email!=null&&isEmail(email)){
					hideSoftInput();
					((MUser)FlowBox.getGlobalValue("#muser")).email = email;
					sendMessage(Event.FORM_PIN_STEP1);
				}
			} catch (Exception e) {
			}
			
		}else if (id == R.id.form_login_bind_email_back) {
			// Unlike other branches, the back request is sent before the form type is reset.
			sendMessage(Event.REQ_FORM_BACK);
			setFormtype(FormType.FORM_TOP);
		}
	}

	@Override
	public int getAnimExit() {
		return 0;
	}
	@Override
	public void onPush(boolean start) {
		setFormtype(FormType.FORM_TOP);
	}
	String email;
	@Override
	public void onValue(Object value) {
		
		if (value instanceof String) {
			email = (String) value;
		}
	}

	
}
