/*
 * Runs a check-code entry screen whose resend text also serves as the label of a 60-second
 * countdown. Each REP_CHECKCODE_SEND_SUCCESS reply starts the countdown and makes the resend text
 * unclickable until onFinish enables it again, and onPop cancels the countdown. The finish button
 * posts the typed code as REQ_LOGIN_VERIFY_CODE; the back button posts REQ_FORM_BACK. onCreateView
 * has to bind the views before any reply arrives.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Check code screen. onValue supplies email and mailType and triggers the first send; the typed code
 * is then submitted for verification.
 */
public class FormLoginVerifyEmail extends Form {

	EditText editText_code;
	TextView txt;
	View view;
	String email;
	String mailType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.form_login_verify_email, null);
		}
		// findview reads from view, so inflation must come first; later calls reuse the cached
		// view.
		findview();
		changelistener();
		return view;
	}

	public boolean isEmail(String email) {
		if (email == null || "".equals(email))
			return false;
		Pattern p = Pattern.compile("\\w+@\\w+\\.[a-z]+(\\.[a-z]+)?");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.form_login_verify_email_resend_txt:// 重新发送
			// Resend reuses the email and mailType stored by onValue.
			sendMessage(Event.REQ_CHECKCODE_SEND, new String[] { email, mailType });
			break;
		case R.id.form_login_verify_email__btn:// 完成
			// The code goes out exactly as typed, an empty string included; no local format check
			// is made.
			sendMessage(Event.REQ_LOGIN_VERIFY_CODE, editText_code.getText()
					.toString());
			hideSoftInput();
			break;
		case R.id.form_login_verify_email_back:// 返回
			sendMessage(Event.REQ_FORM_BACK);
			hideSoftInput();
			break;
		}
	}

	@Override
	public int getAnimExit() {
		return 0;
	}

	@Override
	public boolean isNeedLoginOnInBack() {
		return false;
	}

	@Override
	public void onPush(boolean reused) {
		setFormtype(FormType.FORM_TOP);
	}

	@Override
	public boolean onMessage(Event e, Object param) {
		boolean ret = true;
		switch (e) {
		case REP_CHECKCODE_SEND_SUCCESS:
			// Relies on txt bound by onCreateView; the resend text stays unclickable until the
			// timer's onFinish.
			timer.start();
			txt.setClickable(false);
			break;
		default:
			ret = false;
		}
		return ret;
	}

	@Override
	public void onPop() {
		timer.cancel();
	}

	@Override
	public void onValue(Object value) {
		if (null == value) {
			return;
		}
		
		// Accepts String[] or List, with email at index 0 and mailType at index 1. Either form sends a
		// code at once; other types are ignored.
		if (value instanceof String[]) {
			String[] values = (String[]) value;
			email = values[0];
			mailType = values[1];
			sendMessage(Event.REQ_CHECKCODE_SEND, new String[] { email, mailType });
		} else if (value instanceof List) {
			List<String> list = (List<String>) value;
			email = list.get(0);
			mailType = list.get(1);
			sendMessage(Event.REQ_CHECKCODE_SEND, new String[] { email,
					mailType });
		}
	}

	CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Only the label changes here, since clickability was already cleared in onMessage;
			// e.g. 9999 ms left shows "9s".
			if (!isDetached()) {
				txt.setText(millisUntilFinished / 1000 + "s");
			}
		}

		@Override
		public void onFinish() {
			if (!isDetached()) {
				txt.setText(getContext().getString(R.string.code_resend));
				txt.setClickable(true);
			}
		}
	};

	public void changelistener() {
		editText_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus clears the hint, but losing focus does not restore it.
				if (hasFocus) {
					((TextView) v).setHint("");
				}

			}
		});
	}

	public void findview() {
		editText_code = (EditText) view
				.findViewById(R.id.form_login_verify_email_checkcode);
		txt = (TextView) view
				.findViewById(R.id.form_login_verify_email_resend_txt);
	}

}
