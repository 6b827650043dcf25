/*
 * Collects an email, a password and its confirmation, checks them locally, and posts registration
 * or check-code requests as events through sendMessage; replies come back through onMessage.
 * Asking for a code sends the email with "t1". A success reply starts a 60-second CountDownTimer
 * that relabels the send-code text with the seconds left and keeps it unclickable until onFinish,
 * and onPop cancels that timer. A REP_ERROR_EMAIL_CONFIRM reply names the sign-in type already
 * tied to the email and opens a dialog that leads to email login or the login guide. onCreateView
 * must run before any click or reply arrives, because it binds every view field.
 */
package com.brinedor.photoplus.forms;

import android.content.DialogInterface;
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
import com.brinedor.photoplus.model.MUser;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.support.v7.app.AlertDialog;

public class FormLoginRegisterByEmail extends Form {
	TextView txt;
	EditText editText_email, editText_psd, editText_confirm_psd,editText_code;
	String confirm_password;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once and kept in view, so later calls return the same view
		// objects; findview and changelistener still run on every call.
		if (view == null) {
			view = inflater.inflate(R.layout.form_login_register_by_email,
					null);
			}
		findview();
		changelistener();
		return view;
	}

	@Override
	public boolean isScreen() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.form_login_register_txt:    //发送验证码
			String email = editText_email.getText().toString();
			if (isEmail(email)) {
				editText_code.setClickable(false);
				// The request carries the typed email and the literal "t1"; the countdown starts
				// only when REP_CHECKCODE_SEND_SUCCESS comes back.
				sendMessage(Event.REQ_CHECKCODE_SEND, new String[]{email, "t1"});
			}else{
				sendMessage(Event.REQ_TOAST, getContext().getString(R.string.form_login_register_by_email_3));
			}
			hideSoftInput();
			break;
		case R.id.form_login_register_by_email_btn:    //验证
			hideSoftInput();
			String pwd = editText_psd.getText().toString();
			confirm_password = editText_confirm_psd.getText().toString();	
			// The checks run in order: email format, then a password of at least 6 characters,
			// then a match with the confirmation. Only the first failure is toasted; e.g. a valid
			// email with password "abc12" (5 chars) gets the _2 toast even if the confirmation
			// differs.
			if(!isEmail(editText_email.getText().toString())){
				sendMessage(Event.REQ_TOAST, getContext().getString(R.string.form_login_register_by_email_3));
			}
			else if(pwd.length() >= 6){
				if (pwd.equals(confirm_password)) {
					// The registration user has type 3, verifycode "0" and olduser 0; the code
					// field is not read here.
					MUser user = new MUser();
					user.type = 3;
					user.email = editText_email.getText().toString();
					user.pwd = editText_psd.getText().toString();
					user.verifycode = "0";
					user.olduser = 0;
					sendMessage(Event.REQ_LOGIN_REGISTER_BY_FIREBASE, user);
				} 
				else
					sendMessage(Event.REQ_TOAST, getContext().getString(R.string.form_login_register_by_email_1));
			}
			else
				sendMessage(Event.REQ_TOAST, getContext().getString(R.string.form_login_register_by_email_2));
			break;
		case R.id.form_login_register_by_email_imgbtn:    //返回
			sendMessage(Event.REQ_FORM_BACK);
			hideSoftInput();
			break;
		}
	}
	public boolean isEmail(String email) {
		if (email == null || "".equals(email))
			return false;
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(email);
		return m.matches();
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
	public void onPop() {
		// Cancelling keeps ticks from updating the text after the form leaves the stack.
		timer.cancel();
	}

	@Override
	public boolean onMessage(Event e, Object param) {
		// Returns true for the events handled below and false for any other event.
		boolean ret = true;
		switch (e) {
		// A successful send starts the countdown; a failed send leaves the timer alone and makes
		// the code field clickable again.
		case REP_CHECKCODE_SEND_SUCCESS:
			timer.start();
			editText_code.setClickable(false);
			break;
		case REP_CHECKCODE_SEND_FAIL:
			editText_code.setClickable(true);
			break;
		case REP_ERROR_EMAIL_CONFIRM: {
			// param is a list of [email, existing sign-in type]. An unmatched type leaves infoStr
			// null, so the email_in_use toast is shown instead of a dialog.
			List<String> list = (List<String>) param;
			final String email = list.get(0);
			final String type = list.get(1);
			String infoStr = null;
			switch (type) {
			case "facebook":
				infoStr = getContext().getString(R.string.olduser_login_facebook);
				break; 
			case "email":
				infoStr = getContext().getString(R.string.olduser_login_email);
				break;
			case "twitter":
				infoStr = getContext().getString(R.string.olduser_login_twitter);
				break;
			case "google":
				infoStr = getContext().getString(R.string.olduser_login_google);
				break;
			}
			if (infoStr == null) {
				sendMessage(Event.REQ_TOAST, R.string.email_in_use);
			} else {
				// dialog with the message, a confirm button and a cancel button
				new AlertDialog.Builder(getContext())
				.setMessage(infoStr)
				.setPositiveButton(getContext().getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (type.equals("email")) {
							// Email accounts go straight to email login with the address, or with
							// "" when it is null.
							sendMessage(Event.FORM_LOGIN_BY_EMAIL, email==null?"":email);
						} else {
							sendMessage(Event.FORM_LOGIN_GUIDE, "1");
							// REP_CONFIRM_THIRD_LOGIN is sent 50 ms later on a Timer thread, after
							// FORM_LOGIN_GUIDE has been requested; the timer then ends its thread.
							final Timer delay = new Timer();
							delay.schedule(new TimerTask() {
								
								@Override
								public void run() {
									delay.cancel();
									sendMessage(Event.REP_CONFIRM_THIRD_LOGIN, type);
								}
							}, 50);
						}
						
						
					}
				})
				.setNegativeButton(getContext().getString(R.string.dialog_nagetive), null)
				.create().show();
			}
			break;
		}
		default:
			ret = false;
		}
		return ret;
	}

	/**
	 * Runs 60 s with one tick per second; onTick shows whole seconds by integer division, so 42750
	 * ms left shows "42s". Both callbacks leave the views alone once the form reports itself
	 * detached.
	 */
	CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			if (!isDetached()) {
				txt.setText(millisUntilFinished / 1000 + "s");
				txt.setClickable(false);
			}
		}

		@Override
		public void onFinish() {
			if (!isDetached()) {
				// When the count ends, the text reads code_resend and becomes clickable again, so
				// another code can be requested.
				txt.setText(getContext().getString(R.string.code_resend));
				txt.setClickable(true);
			}
		}
	};

	/**
	 * Must run after view is set in onCreateView, since every lookup reads from that layout.
	 */
	public void findview() {
		txt = (TextView) view.findViewById(R.id.form_login_register_txt);
		editText_email = (EditText) view.findViewById(R.id.edit_email);
		editText_psd = (EditText) view.findViewById(R.id.edit_psd);
		editText_confirm_psd = (EditText) view
				.findViewById(R.id.edit_confirm_psd);
		editText_code = (EditText) view.findViewById(R.id.edit_checkcode);
	}

	public void changelistener() {
		// Each field clears its hint while it has focus and restores its own hint resource when
		// focus leaves.
		editText_email
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							((TextView) v).setHint("");
						} else {
							((TextView) v).setHint(getContext().getText(
									R.string.hint_email));
						}
					}
				});
		editText_psd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((TextView) v).setHint("");
				} else {
					((TextView) v).setHint(getContext().getText(
							R.string.form_login_register_by_email_set));
				}
			}
		});
		editText_confirm_psd
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							((TextView) v).setHint("");
						} else {
							((TextView) v).setHint(getContext().getText(
									R.string.form_login_register_by_email_confirm));
						}
					}
				});
		editText_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							((TextView) v).setHint("");
						}else{
							((TextView) v).setHint(getContext().getText(R.string.hint_access));
						}
						
					}
				});
		
	}

}
