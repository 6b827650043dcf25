/*
 * Shows the current email as the input's hint and, on its change button, moves to the email
 * verification form with FORM_ONLY; the back button sends REQ_FORM_BACK and resets the type to
 * FORM_TOP.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;

public class FormMeUpdateEmail extends Form {

	View view;
	EditText editText;
	String current_email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.form_me_update_email, null);
		}
		findView();
		// Read again on each onCreateView, so the hint follows the user's email at that time; the
		// typed text is not used by this form.
		current_email = RP.Data.user.email;
		editText.setHint(current_email);
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.form_me_update_email_back) {
			sendMessage(Event.REQ_FORM_BACK);
			setFormtype(FormType.FORM_TOP);
		} else if (id == R.id.form_me_update_email_change) {
			setFormtype(FormType.FORM_ONLY);
			sendMessage(Event.FORM_ME_UPDATE_EMAIL_VERIFY);
		}
	}

	public void findView() {
		editText = (EditText) view.findViewById(R.id.form_me_update_email_edit_email);

	}

	@Override
	public void onPush(boolean flag) {
		setFormtype(FormType.FORM_TOP);
	}

}
