/*
 * Shows one help question and its answer, chosen by the integer index received through onValue.
 * onCreateView looks up both text views and fills them from string resources mapped from qesIndex,
 * so the index must arrive before the view is created. The back control resets the form type and
 * requests going back.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;

public class FormHelpContentShow extends Form{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is cached, but the text views are looked up and refilled on every call.
		if (view == null) {
			view = inflater.inflate(R.layout.form_help_content_show, null);
		}
		
		question = (TextView) view.findViewById(R.id.question);
		answer = (TextView) view.findViewById(R.id.answer);
		
		fillTextContent();
		return view;
	}

	TextView answer;
	TextView question;
	View view;
	
	
	@Override
	public void onPush(boolean start) {
		setFormtype(FormType.FORM_TOP);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.form_s_mock_pin_back) {
			setFormtype(FormType.FORM_TOP);
			sendMessage(Event.REQ_FORM_BACK);
		}
	}

	
	/**
	 * Defaults to 0 until onValue receives an Integer; other value types are ignored.
	 */
	int qesIndex ;
	
	@Override
	public void onValue(Object value) {
		if (value instanceof  Integer) {
			qesIndex = (Integer)value;
		}
	}
	
	/**
	 * The answer and the question come from two parallel mappings keyed by the same qesIndex.
	 */
	private void fillTextContent(){
		// 得到当前所有的字符串的ID,根据qesIndex
		int answerStringIDFromQesindex = getAnswerStringIDFromQesindex();
		int questionStringIDFromQesindex = getQuestionStringIDFromQesindex();
		answer.setText(getContext().getString(answerStringIDFromQesindex));
		question.setText(getContext().getString(questionStringIDFromQesindex));
	}
	
	
	/**
	 * Maps indexes 1 to 8 to question strings; for example, 3 gives form_me_help_9, paired with
	 * form_me_help_10 for the answer. Any other index gives 0.
	 */
	private int getQuestionStringIDFromQesindex(){
		return qesIndex == 1 ? R.string.form_me_help_5: 
				qesIndex == 2 ? R.string.form_me_help_7: 
					qesIndex == 3 ? R.string.form_me_help_9:
						qesIndex == 4 ? R.string.form_me_help_11:
							qesIndex == 5 ? R.string.form_me_help_13:
								qesIndex == 6 ? R.string.help_forget_pin: 
									qesIndex == 7 ? R.string.help_blind_error_email: 
										qesIndex == 8 ? R.string.help_export_photo:0;
	}
	
	private int getAnswerStringIDFromQesindex(){
		return qesIndex == 1 ? R.string.form_me_help_6: 
				qesIndex == 2 ? R.string.form_me_help_8: 
					qesIndex == 3 ? R.string.form_me_help_10:
						qesIndex == 4 ? R.string.form_me_help_12:
							qesIndex == 5 ? R.string.form_me_help_14:
								qesIndex == 6 ? R.string.help_forget_pin_answer: 
									qesIndex == 7 ? R.string.help_blind_error_email_answer: 
										qesIndex == 8 ? R.string.help_export_photo_answer:0;
	}
	
	
	
}
