/*
 * First screen of a PIN change: collects a new PIN and compares it with the "#mockpin" global
 * value read when the view is built. A full entry equal to that value is rejected with a toast and
 * cleared. Any other full entry goes to the FORM_PIN_UPDATE1 form for confirmation. The camera
 * button in the layout is hidden.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.view.LockNumberView;
import com.brinedor.photoplus.view.PasswordInputView;

public class FormPinUpdate0 extends Form implements LockNumberView.NumberButtonClickLstener {
	View view;
	PasswordInputView password;
	LockNumberView lockNumberView;
	TextView textView;
	/**
	 * Stays null while "#mockpin" is unset; then equals never matches, so every full entry moves
	 * on.
	 */
	String mockpin;
	ImageView camera_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.form_s_mock_pin0, null);
			password = (PasswordInputView) ViewIndect(view,
					R.id.form_s_mock_pin0_edit);
			lockNumberView = (LockNumberView) ViewIndect(view,
					R.id.form_s_mock_pin0_number);
			lockNumberView.setListener(this);
		}
		// Re-read on every onCreateView; a null global leaves the previously read value in place.
		if (FlowBox.getGlobalValue("#mockpin")!=null) {
			mockpin = FlowBox.getGlobalValue("#mockpin").toString();
		}
		
		
		camera_btn = (ImageView)view.findViewById(R.id.btn_camera);
		camera_btn.setVisibility(View.GONE);
		
		textView = (TextView) view.findViewById(R.id.s_mock_pin0_textview1);
		textView.setText(getContext().getString(R.string.pin_update0));

		return view;
	}

	@Override
	public boolean isScreen() {
		return true;
	}
	
	public void passwordLength() {
		// Only exactly DIGITS characters trigger the check; for example, with a 4-digit limit the
		// fourth digit press decides.
		if (password.getText().length() == PasswordInputView.DIGITS) {
			// A match means the new PIN equals the current one, so it is cleared instead of being
			// sent forward.
			if (password.getText().toString().equals(mockpin)) {
				sendMessage(Event.REQ_TOAST,getContext().getString(R.string.form_pin_update0_same_psd));
				password.setText("");
				password.invalidate();
			}else {
				setFormtype(FormType.FORM_TOP);
				sendMessage(Event.FORM_PIN_UPDATE1, password.getText().toString());
			}               
			
		}
		
	}


	@Override
	public void click(int id) {
		// 0~9
		if (password.getText().length() < PasswordInputView.DIGITS) {
			if (id == R.id.btn0) {
				password.setText(password.getText() + "0");
				passwordLength();
			} else if (id == R.id.btn1) {
				password.setText(password.getText() + "1");
				passwordLength();
			} else if (id == R.id.btn2) {
				password.setText(password.getText() + "2");
				passwordLength();
			} else if (id == R.id.btn3) {
				password.setText(password.getText() + "3");
				passwordLength();
			} else if (id == R.id.btn4) {
				password.setText(password.getText() + "4");
				passwordLength();
			} else if (id == R.id.btn5) {
				password.setText(password.getText() + "5");
				passwordLength();
			} else if (id == R.id.btn6) {
				password.setText(password.getText() + "6");
				passwordLength();
			} else if (id == R.id.btn7) {
				password.setText(password.getText() + "7");
				passwordLength();
			} else if (id == R.id.btn8) {
				password.setText(password.getText() + "8");
				passwordLength();
			} else if (id == R.id.btn9) {
				password.setText(password.getText() + "9");
				passwordLength();
			}
		}

		// 删除
		if (id == R.id.frm_cancel) {
			String text = password.getText().toString();
			// Backspace on empty input returns early, skipping the invalidate below.
			if (text.equals("") || text.length() == 0) {
				return;
			}
			if (text.length() == 1) {
				password.setText("");
			} else {
				password.setText(text.substring(0, text.length() - 1));
			}
		} else if (id == LockNumberView.CLEAR) {
			password.setText("");
		}

		password.invalidate();
	}
	@Override
	public int getAnimExit() {
		return 0;
	}

	@Override
	public void onPush(boolean isRefresh) {
		setFormtype(FormType.FORM_TOP);
	}

}
