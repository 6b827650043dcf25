/*
 * Lets the user change their email: after a format check it asks for a code to be sent to the new
 * address, then submits the address with the code as REQ_UPDATE_EMAIL. A 60-second countdown on
 * the send button starts only when REP_CHECKCODE_SEND_SUCCESS arrives and is cancelled when the
 * form is popped. Both inputs clear their hint while focused and restore it on losing focus.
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
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.model.DatabaseManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormMeUpdateEmailVerify extends Form {

	View view;

	EditText email_edit;
	EditText code_edit;
	TextView send_code;
	String current_email;

	/**
	 * Counts 60 s in 1 s ticks, showing whole seconds left and keeping the button unclickable, so
	 * 45300 ms left shows "45s"; when done the button shows the resend text and is clickable
	 * again.
	 */
	CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			send_code.setText(millisUntilFinished / 1000 + "s");
			send_code.setClickable(false);
		}

		@Override
		public void onFinish() {
			send_code.setText(getContext().getString(R.string.code_resend));
			send_code.setClickable(true);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater
					.inflate(R.layout.form_me_update_email_verify, null);
		}
		findView();
		current_email = RP.Data.user.email;
		email_edit.setHint(current_email);
		changelistener();
		return view;
	}

	/**
	 * 验证输入的邮箱是否合法
	 */
	public boolean isEmail(String email) {
		if (null == email || "".equals(email))
			return false;
		Pattern pattern = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher mc = pattern.matcher(email);
		return mc.matches();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.form_me_update_email_verify_back) {
			hideSoftInput();
			sendMessage(Event.REQ_FORM_BACK);
		} else if (id == R.id.form_me_update_email_verify_code_send) {
			// Sending a code needs a valid address that differs from the current one, which is
			// sent along with the fixed tag "t5"; the same address only gives a toast and
			// refocuses the field.
			if (isEmail(email_edit.getText().toString())) {
				if (current_email != null
						&& current_email.equals(email_edit.getText()
								.toString())) {
					sendMessage(Event.REQ_TOAST,
							R.string.form_me_update_email_verify_same_email);
					email_edit.requestFocus();
					return;
				}
				sendMessage(Event.REQ_CHECKCODE_SEND, new String[] {
						email_edit.getText().toString(), "t5" });
			} else {
				sendMessage(Event.REQ_TOAST,
						R.string.form_login_register_by_email_toast);
				email_edit.requestFocus();
			}

		} else if (id == R.id.form_me_update_email_verify_btn) {
			// Submitting checks only the format and a non-empty code; it does not compare the
			// address with the current email.
			if (isEmail(email_edit.getText().toString())) {
				if (code_edit.getText().length() > 0) {
					setFormtype(FormType.FORM_TOP);
					sendMessage(Event.REQ_UPDATE_EMAIL, new String[] {
							email_edit.getText().toString(),
							code_edit.getText().toString() });
					hideSoftInput();
				} else {
					sendMessage(Event.REQ_TOAST, R.string.verifycode_null);
					code_edit.requestFocus();
				}
			} else {
				sendMessage(Event.REQ_TOAST,
						R.string.form_login_register_by_email_toast);
				email_edit.requestFocus();
			}
		}
	}

	/**
	 * Always returns false after handling; a successful update also sets the email validated flag
	 * in the database and shows a toast.
	 */
	@Override
	public boolean onMessage(Event e, Object o) {
		switch (e) {

		case REP_CHECKCODE_SEND_SUCCESS:
			timer.start();
			break;
		case REP_UPDATE_EMAIL_SUCCESS:
			DatabaseManager.getInstance().updateEmailValidateFlag(true);
			sendMessage(Event.REQ_TOAST, R.string.email_verifity_success);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onPop() {
		timer.cancel();
	}

	@Override
	public boolean isNeedLoginOnInBack() {
		return false;
	}

	public void findView() {
		email_edit = (EditText) view
				.findViewById(R.id.form_me_update_email_verify_edit_email);
		code_edit = (EditText) view
				.findViewById(R.id.form_me_update_email_verify_edit_checkcode);
		send_code = (TextView) view
				.findViewById(R.id.form_me_update_email_verify_code_send);

	}

	public void changelistener() {
		// The email field restores the current email as its hint only if one is known, while the
		// code field always restores hint_access.
		email_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((TextView) v).setHint("");
				} else {
					if (current_email != null) {
						((TextView) v).setHint(current_email);
					}
				}
			}
		});
		code_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((TextView) v).setHint("");
				} else {
					((TextView) v)
							.setHint(getContext().getText(R.string.hint_access));
				}
			}
		});
	}

	@Override
	public void onPush(boolean flag) {
		setFormtype(FormType.FORM_TOP);
	}

}
