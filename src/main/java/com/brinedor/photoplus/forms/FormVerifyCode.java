/*
 * Screen where the user types the code emailed to them. onValue takes the email, ticket and
 * origin, stores the origin globally and asks for a code at once. The resend button asks again and
 * starts a 60-second countdown shown in its label. The verify button passes the typed code on and
 * refuses an empty field with a toast. onPop cancels the countdown.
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
import com.brinedor.photoplus.common.FlowBox;

public class FormVerifyCode extends Form {

	View view;

	EditText edit_checkcode;
	TextView code;
	TextView verification;
	String email, current_email;
	String ticket;

	String from;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused, so the email in the prompt is read from the
		// current user only the first time.
		if (view == null) {
			view = inflater.inflate(R.layout.form_verify_email, null);
			edit_checkcode = (EditText) ViewIndect(view, R.id.edit_email_checkcode);
			code = (TextView) ViewIndect(view, R.id.btn_verify_email_resend);
			verification = (TextView) ViewIndect(view, R.id.form_login_verify_email_txt);
			current_email = RP.Data.user.email;
			verification.setText(String.format(getContext().getString(R.string.form_verify_email_text), current_email));
		}
		return view;
	}

	@Override
	public boolean isScreen() {
		return true;
	}

	/**
	 * Counts down 60 s in 1 s ticks; with 42500 ms left the label shows "42s", because integer
	 * division drops the fraction.
	 */
	CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

			code.setText((millisUntilFinished / 1000) + "s");
		}

		@Override
		public void onFinish() {
			// Skips the label update when the form has been detached, since getContext is needed
			// for the string.
			if (!isDetached()) {
				code.setText(getContext().getString(R.string.code_resend));
				code.setClickable(true);

			}

		}
	};

	@Override
	public void onClick(View view) {

		int id = view.getId();
		if (id == R.id.btn_verify_email_resend) {
			sendMessage(Event.REQ_CHECKCODE_SEND, new String[] { email, ticket });
			timer.start();
			return;
		} else if (id == R.id.btn_verify_email) {
			if (edit_checkcode.getText().length() == 0) {
				sendMessage(Event.REQ_TOAST, R.string.verifycode_null);
				return;
			}
			sendMessage(Event.REQ_SEND_VERIFY_CODE_BYEMAIL_CHECK, edit_checkcode.getText().toString());
			hideSoftInput();
			return;
		} else if (id == R.id.form_login_verify_email_back) {
			sendMessage(Event.REQ_FORM_BACK);
			hideSoftInput();
		}

	}

	@Override
	public boolean onMessage(Event event, Object value) {

		switch (event) {
		// A confirmed send restarts the countdown and blocks resend taps until onFinish makes the
		// button clickable again.
		case REP_CHECKCODE_SEND_SUCCESS:
			timer.start();
			code.setClickable(false);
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
	public void onValue(Object value) {
		// The array must hold at least three strings, and the whole array is forwarded as the send
		// request's value.
		if (value != null) {
			// value holds { email, ticket, from }
			String[] ev = (String[]) value;
			email = ev[0];
			ticket = ev[1];
			from = ev[2];
			FlowBox.setGlobalValue("#from", from);
			sendMessage(Event.REQ_CHECKCODE_SEND, value);
		}
	}

	@Override
	public void onPush(boolean animated) {
		setFormtype(FormType.FORM_TOP);
	}

	@Override
	public boolean isNeedLoginOnInBack() {
		return false;
	}

}
