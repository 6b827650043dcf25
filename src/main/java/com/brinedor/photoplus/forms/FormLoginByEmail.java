/*
 * Shows the email login screen: checks the email format and password length, then requests login
 * or a password reset and shows a toast when a check fails. An email passed through onValue
 * prefills the field. When a REP_ERROR_EMAIL_CONFIRM message arrives, it reads the account's email
 * and sign-in type and either toasts or shows a dialog. For an email account, the dialog reopens
 * this login with the email; for any other known type it goes to the guide and then confirms the
 * third-party login.
 */
package com.brinedor.photoplus.forms;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.model.MUser;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import android.support.v7.app.AlertDialog;

//邮箱登陆界面
public class FormLoginByEmail extends Form {
	EditText editText_email;
	EditText editText_psd;
	Button btn;
	TextView txt;
	String email;
	String password;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflation is cached; findview and changelistener run on every call, rebinding the
		// fields and prefilling again.
		if (view == null) {
			view = inflater.inflate(R.layout.form_login_by_email, null);
		}
		
		findview();
		changelistener();
		
		return view;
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

		// The email is checked before the password, so a bad email gets the email toast whatever
		// the password is; "abc12" (5 characters) gets the password toast.
		if (id == R.id.form_login_by_email__btn) {
			email = editText_email.getText().toString();
			password = editText_psd.getText().toString();
			if (isEmail(email)) {
				if (password.length()>=6) {
					hideSoftInput();
					MUser muser = new MUser();
					muser.email = editText_email.getText().toString();
					muser.pwd = password;
					// Marks the request as coming from an existing user.
					muser.olduser = 1;
					sendMessage(Event.REQ_LOGIN_BY_EMAIL,muser);
				}else {
					sendMessage(Event.REQ_TOAST,R.string.form_login_by_email_toast_psd);
				}
			}else {
				sendMessage(Event.REQ_TOAST,R.string.form_login_by_email_toast_email);
			}
		}else if (id == R.id.form_login_by_email_forget) {
			email = editText_email.getText().toString();
			password = editText_psd.getText().toString();
			// A reset is requested only for a well-formed email; the password text is not used
			// here.
			if (isEmail(email)) {
				sendMessage(Event.REQ_LOGIN_RESET_PASSWORD,email);
			}else {
				sendMessage(Event.REQ_TOAST,R.string.form_login_by_email_toast_email);
			}
		}else if (id == R.id.form_login_by_email_imgbtn) {
			hideSoftInput();
			sendMessage(Event.REQ_FORM_BACK);
		}
	}
	
	public void findview(){	
		editText_email = (EditText) view.findViewById(R.id.form_login_by_email_edit_email);
		editText_psd = (EditText) view.findViewById(R.id.form_login_by_email_psd);
		btn = (Button) view.findViewById(R.id.form_login_by_email__btn);
		txt = (TextView) view.findViewById(R.id.form_login_by_email_forget);
		
		if (current_email != null) {
			
			editText_email.setText(current_email);
		}
	}

	public void changelistener(){
		// Both fields clear their hint while focused and restore it from string resources when
		// focus leaves.
		editText_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((TextView) v).setHint("");
				}else  {
					((TextView) v).setHint(getContext().getString(R.string.hint_email));
				}
			}
		});
		editText_psd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((TextView) v).setHint("");
				}else {
					((TextView) v).setHint(getContext().getString(R.string.hint_psd));
				}
			}
		});	
	}

	@Override
	public int getAnimExit() {
		return 0;
	}

	@Override
	public void onPush(boolean start) {
		setFormtype(FormType.FORM_TOP);
	}
	
	String current_email;
	@Override
	public void onValue(Object value) {
		if (value != null && value instanceof String) {
			
			current_email = (String) value;
		}
	}

	@Override
	public boolean onMessage(Event e, Object value) {
		
		switch (e) {
		
			case REP_ERROR_EMAIL_CONFIRM:
				{
					// The value is expected to be a list whose first item is the email and whose
					// second is the sign-in type.
					List<String> list = (List<String>) value;
					final String email = list.get(0);
					String type = list.get(1);
					
					String ms = null;
					final String typeTmp = type;
					// Only the four listed types produce a message; any other type leaves ms null.
					switch (type) {
					case "google":
						ms =getContext().getString(R.string.olduser_login_google);
						break;
					case "email":
						ms =getContext().getString(R.string.olduser_login_email);
						break;	
					case "facebook":
						ms =getContext().getString(R.string.olduser_login_facebook);
						break;	
					case "twitter":
						ms =getContext().getString(R.string.olduser_login_twitter);
						break;
					}
					
					// An unrecognised type only shows the "email in use" toast, with no dialog.
					if (ms ==null) {
						sendMessage(Event.REQ_TOAST,R.string.email_in_use);
					}else {
						
						new AlertDialog.Builder(getContext()).setMessage(ms)
						.setPositiveButton(getContext().getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// An "email" type reopens email login with that address, using ""
								// when it is null.
								if (typeTmp.equals("email")) {

									sendMessage(Event.FORM_LOGIN_BY_EMAIL,email == null ? "" : email);
								} else {
								
									// Goes to the guide in sign-in mode ("1", as FormGuide's
									// sign-in links send) and then, 50 ms later on the timer
									// thread, sends the type as REP_CONFIRM_THIRD_LOGIN.
									sendMessage(Event.FORM_LOGIN_GUIDE,"1");	
									final Timer timer = new Timer();
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											// The timer is cancelled inside its only run, so its
											// thread ends after this task.
											timer.cancel();
											sendMessage(Event.REP_CONFIRM_THIRD_LOGIN,typeTmp);
										}
									}, 50);
									
									
								}
							}
						}).setNegativeButton(getContext().getString(R.string.dialog_nagetive), null).create().show();;

					}
					// Returning true marks the message as handled here; any other event returns
					// false.
					return true;
				}
			default:
				return false;
		}

	}
	
}
