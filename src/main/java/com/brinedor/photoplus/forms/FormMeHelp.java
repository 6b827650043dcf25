/*
 * Builds a help screen that routes each tapped row to another form by sending an event.
 * onCreateView inflates the layout once, reads the user's payType, then looks up the eight FAQ
 * icons and gives each the same drawable. The contact row opens the contact form, the second row
 * opens either the buy form or the function description depending on payType, and eight question
 * rows open the help content form with a question number.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;

public class FormMeHelp extends Form {

	View view;
	boolean isDown1 = true;
	boolean isDown2 = true;
	boolean isDown3 = true;
	boolean isDown4 = true;
	boolean isDown5 = true;

	ImageView faq_img1;
	ImageView faq_img2;
	ImageView faq_img3;
	ImageView faq_img4;
	ImageView faq_img5;
	ImageView faq_img6;
	ImageView faq_img7;
	ImageView faq_img8;

	TextView hide1;
	LinearLayout hide2;
	TextView hide3;
	TextView hide4;
	TextView hide5;
	/**
	 * Copied from the user in every onCreateView, so the second row follows the value seen when
	 * the view was last created.
	 */
	int paytype;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.form_me_help, null);
		}
		paytype = RP.Data.user.payType;
		// findview must run before init, which uses the icons it looks up; both repeat on every
		// onCreateView against the reused view.
		findview();
		init();
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The back button resets the type to FORM_TOP before leaving, while the forward rows set
		// FORM_ONLY first.
		if (id == R.id.form_s_mock_pin_back) {
			setFormtype(FormType.FORM_TOP);
			sendMessage(Event.REQ_FORM_BACK);
		} else if (id == R.id.tab_album) {
			sendMessage(Event.FORM_MAIN);
		} else if (id == R.id.tab_security) {
			sendMessage(Event.FORM_SECURITY);
		}
		else if (id == R.id.form_me_help_linear1) {
			setFormtype(FormType.FORM_ONLY);
			sendMessage(Event.FORM_CONTACT_US);
		} else if (id == R.id.form_me_help_linear2) {
			// A payType below 2, such as 0 or 1, leads to the buy form; 2 or more leads to the
			// function description.
			if (paytype < 2) {
				setFormtype(FormType.FORM_ONLY);
				sendMessage(Event.FORM_ME_BUY);
			} else {
				setFormtype(FormType.FORM_ONLY);
				sendMessage(Event.FORM_FUNCTION_DESCRIPT);
			}
		}
		else if (id == R.id.form_me_help_linear4) {
			turnToAnswerQes(1);
		} else if (id == R.id.form_me_help_linear5) {
			turnToAnswerQes(2);
		} else if (id == R.id.form_me_help_linear6) {
			turnToAnswerQes(3);
		} else if (id == R.id.form_me_help_linear7) {
			turnToAnswerQes(4);
		} else if (id == R.id.form_me_help_linear8) {
			turnToAnswerQes(5);
		} else if (id == R.id.form_me_help_linear9) {
			turnToAnswerQes(6);
		} else if (id == R.id.form_me_help_linear10) {
			turnToAnswerQes(7);
		} else if (id == R.id.form_me_help_linear11) {
			turnToAnswerQes(8);
		}

	}

	private void turnToAnswerQes(int num) {
		setFormtype(FormType.FORM_ONLY);
		sendMessage(Event.FORM_HELP_CONTENT, num);
	}

	private void findview() {
		faq_img1 = ((ImageView) this.view
				.findViewById(R.id.form_me_help_img1));
		faq_img2 = ((ImageView) this.view
				.findViewById(R.id.form_me_help_img2));
		faq_img3 = ((ImageView) this.view
				.findViewById(R.id.form_me_help_img3));
		faq_img4 = ((ImageView) this.view
				.findViewById(R.id.form_me_help_img4));
		faq_img5 = ((ImageView) this.view
				.findViewById(R.id.form_me_help_img5));

		faq_img6 = ((ImageView) this.view
				.findViewById(R.id.form_me_help_img6));
		faq_img7 = ((ImageView) this.view
				.findViewById(R.id.form_me_help_img7));
		faq_img8 = ((ImageView) this.view
				.findViewById(R.id.form_me_help_img8));

		hide1 = (TextView) view.findViewById(R.id.form_me_help_faq_hide_1);
		hide2 = (LinearLayout) view.findViewById(R.id.form_me_help_faq_hide_2);
		hide3 = (TextView) view.findViewById(R.id.form_me_help_faq_hide_3);
		hide4 = (TextView) view.findViewById(R.id.form_me_help_faq_hide_4);
		hide5 = (TextView) view.findViewById(R.id.form_me_help_faq_hide_5);
	}

	public void init() {
		faq_img1.setImageResource(R.drawable.form_security);
		faq_img2.setImageResource(R.drawable.form_security);
		faq_img3.setImageResource(R.drawable.form_security);
		faq_img4.setImageResource(R.drawable.form_security);
		faq_img5.setImageResource(R.drawable.form_security);
		faq_img6.setImageResource(R.drawable.form_security);
		faq_img7.setImageResource(R.drawable.form_security);
		faq_img8.setImageResource(R.drawable.form_security);
	}

	@Override
	public void onPush(boolean flag) {
		setFormtype(FormType.FORM_TOP);
	}

	@Override
	public int getAnimExit() {
		return 0;
	}
}
