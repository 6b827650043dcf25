/*
 * Collects a new PIN of PasswordInputView.DIGITS digits. As soon as that many are typed, the form
 * is marked FORM_TOP and the PIN is sent as REQ_PIN_STEP1. The camera frame in the keypad layout
 * is hidden each time the view is built, and backspace and clear edit the input without sending
 * anything.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.view.LockNumberView;
import com.brinedor.photoplus.view.PasswordInputView;

public class FormPinStep1 extends Form implements LockNumberView.NumberButtonClickLstener{

	View view;
	PasswordInputView password;
	LockNumberView  lockNumberView;
	LinearLayout linear_old;
	FrameLayout fram_camera;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated once; the lookups after this block run on every call against the
		// same view.
		if(view == null) {
			view = inflater.inflate(R.layout.form_pin_step1, null);
			password = (PasswordInputView) ViewIndect(view, R.id.password);
			lockNumberView = (LockNumberView) ViewIndect(view, R.id.number);
			lockNumberView.setListener(this);
		}
		linear_old = (LinearLayout) view.findViewById(R.id.form_pin_step1_linear2);
		fram_camera = (FrameLayout) view.findViewById(R.id.frm_camera);
		fram_camera.setVisibility(View.INVISIBLE);
		return view;
	}

	@Override
	public void onValue(Object obj) {

	}

	@Override
	public int getAnimExit() {
		return 0;
	}

	@Override
	public void click(int id) {
		//0~9                
		if(password.getText().length() < PasswordInputView.DIGITS) {
			if (id == R.id.btn0) {
				password.setText(password.getText() + "0");
				passwordLength();
			}else if (id == R.id.btn1) {
				password.setText(password.getText() + "1");
				passwordLength();
			}else if (id == R.id.btn2) {
				password.setText(password.getText() + "2");
				passwordLength();
			}else if (id == R.id.btn3) {
				password.setText(password.getText() + "3");
				passwordLength();
			}else if (id == R.id.btn4) {
				password.setText(password.getText() + "4");
				passwordLength();
			}else if (id == R.id.btn5) {
				password.setText(password.getText() + "5");
				passwordLength();
			}else if (id == R.id.btn6) {
				password.setText(password.getText() + "6");
				passwordLength();
			}else if (id == R.id.btn7) {
				password.setText(password.getText() + "7");
				passwordLength();
			}else if (id == R.id.btn8) {
				password.setText(password.getText() + "8");
				passwordLength();
			}else if (id == R.id.btn9) {
				password.setText(password.getText() + "9");
				passwordLength();
			}
		}
		
		//删除
		if (id == R.id.frm_cancel) {
			String text = password.getText().toString();
			// Backspace on empty input returns without invalidating the view.
			if(text.equals("") || text.length() == 0) {
				return;
			}
			if(text.length() == 1) {
				password.setText("");
			}else {
				password.setText(text.substring(0,text.length() - 1));
			} 
		}else if(id == LockNumberView.CLEAR) {
			password.setText("");
		}
		
		
		password.invalidate();
	}

	/**
	 * Sends only at exactly DIGITS characters; for example, with a 4-digit limit the fourth press
	 * sends. The input is not cleared here.
	 */
	public void passwordLength() {
		if(password.getText().length() == PasswordInputView.DIGITS) {	
			setFormtype(FormType.FORM_TOP);
			sendMessage(Event.REQ_PIN_STEP1,password.getText().toString());
		}
	}

	@Override
	public boolean isScreen() {
		return true;
	}

	@Override
	public void onPush(boolean isRefresh) {
		setFormtype(FormType.FORM_TOP);
	}
}
