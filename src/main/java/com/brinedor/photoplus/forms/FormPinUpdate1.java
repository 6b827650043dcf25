/*
 * Confirms the new PIN from the previous step. onValue stores it, and when a full entry of
 * PasswordInputView.DIGITS digits matches it, REQ_PIN_UPDATE is sent; a mismatch shows a toast,
 * and the input is cleared in both cases. When REP_PIN_UPDATE_SUCCESS arrives, the form is marked
 * FORM_TOP and the FORM_ME form is requested.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.view.LockNumberView;
import com.brinedor.photoplus.view.PasswordInputView;

public class FormPinUpdate1 extends Form implements LockNumberView.NumberButtonClickLstener {
	View view;
	PasswordInputView password;
	LockNumberView lockNumberView;
	TextView textView;
	String update_pin;
	ImageView camera_btn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.form_s_mock_pin1, null);
			password = (PasswordInputView) ViewIndect(view,
					R.id.mock_pin0_edit1);
			lockNumberView = (LockNumberView) ViewIndect(view,
					R.id.mock_pin_number1);
			lockNumberView.setListener(this);
		}
		camera_btn = (ImageView)view.findViewById(R.id.btn_camera);
		camera_btn.setVisibility(View.GONE);
		textView = (TextView) view.findViewById(R.id.s_mock_pin1_textview1);
		textView.setText(getContext().getString(R.string.pin_update1));

		return view;
	}

	@Override
	public boolean isScreen() {
		return true;
	}

	@Override
	public void onValue(Object value) {
		// Cast without a check, so the passed value must be a String or null; with null, no entry
		// can match.
		update_pin = (String) value;
	}

	@Override
	public void click(int id) {
		// 0~9
		if (password.getText().length() < PasswordInputView.DIGITS) {
			if (id == R.id.btn0) {
				password.setText(password.getText() + "0");
			} else if (id == R.id.btn1) {
				password.setText(password.getText() + "1");
			} else if (id == R.id.btn2) {
				password.setText(password.getText() + "2");
			} else if (id == R.id.btn3) {
				password.setText(password.getText() + "3");
			} else if (id == R.id.btn4) {
				password.setText(password.getText() + "4");
			} else if (id == R.id.btn5) {
				password.setText(password.getText() + "5");
			} else if (id == R.id.btn6) {
				password.setText(password.getText() + "6");
			} else if (id == R.id.btn7) {
				password.setText(password.getText() + "7");
			} else if (id == R.id.btn8) {
				password.setText(password.getText() + "8");
			} else if (id == R.id.btn9) {
				password.setText(password.getText() + "9");
			}
		}

		// 删除
		if (id == R.id.frm_cancel) {
			String text = password.getText().toString();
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
		// The comparison runs after every key, including backspace and clear, but acts only when
		// the input is full. For example, typing the fourth digit of a 4-digit PIN decides it.
		if (password.getText().length() == PasswordInputView.DIGITS) {
			if (password.getText().toString().equals(update_pin)) {
				// The input is cleared right after the request is sent, so typing the same PIN
				// again would send a second request.
				sendMessage(Event.REQ_PIN_UPDATE,update_pin);
				password.setText("");
			} else {
				Toast.makeText(getContext(), getContext().getString(R.string.form_pin_update1_psd), Toast.LENGTH_SHORT).show();
				password.setText("");
				password.invalidate();
			}
		}

		password.invalidate();
	}

	@Override
	public boolean onMessage(Event event, Object obj) {
		switch (event) {
		case REP_PIN_UPDATE_SUCCESS:
			// The success reply moves on to the FORM_ME form; the event is still not marked
			// consumed, since false is returned below.
			setFormtype(FormType.FORM_TOP);
			sendMessage(Event.FORM_ME);
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onPush(boolean isRefresh) {
		setFormtype(FormType.FORM_TOP);
	}
}
