/*
 * First step of setting a mock PIN. The number pad appends digits until the field holds
 * PasswordInputView.DIGITS characters, and then passwordLength compares the entry with the value
 * stored under the global key "#pin". A match is refused with a toast and the field is cleared.
 * Any other full entry is passed on with FORM_MOCK_PIN1 to the confirmation step. Cancel drops the
 * last digit and the clear key empties the field.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.view.LockNumberView;
import com.brinedor.photoplus.view.PasswordInputView;

//设置伪装PIN码
public class FormSMockPin0 extends Form implements LockNumberView.NumberButtonClickLstener {
    FlowBox flowBox;
    LockNumberView lockNumberView;
    ImageView camera_btn;
    PasswordInputView password;
    View view;
    TextView textView;
    /**
     * Reloaded from FlowBox on each onCreateView and compared against every full entry.
     */
    private String pin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and the pad listener are set up once. The hint, the hidden camera button and
        // pin are refreshed on every call.
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.form_s_mock_pin0, null);
            this.password = (PasswordInputView) ViewIndect(this.view, R.id.form_s_mock_pin0_edit);
            this.lockNumberView = (LockNumberView) ViewIndect(this.view, R.id.form_s_mock_pin0_number);
            this.lockNumberView.setListener(this);
        }

        textView = (TextView) view.findViewById(R.id.s_mock_pin0_textview1);
        textView.setText(getContext().getString(R.string.form_s_mock_pin_hint_1));

        camera_btn = (ImageView) view.findViewById(R.id.btn_camera);
        camera_btn.setVisibility(View.GONE);
        pin = FlowBox.getGlobalValue("#pin").toString();
        return this.view;
    }

    @Override
    public void onPush(boolean immed) {
        setFormtype(FormType.FORM_TOP);
    }


    @Override
    public int getAnimExit() {
        return 0;
    }

    /**
     * Acts only when the field is exactly full. It is called after each appended digit, so the
     * check runs as soon as the last digit goes in.
     */
    public void passwordLength(){
        if (password.getText().length() == PasswordInputView.DIGITS) {
            // Refuses a mock PIN equal to the stored pin and clears the field so entry starts
            // over.
            if (pin.equals(password.getText().toString()))
            {sendMessage(Event.REQ_TOAST, this.getContext().getString(R.string.form_s_mock_pin0_same_psd));
                password.setText("");
                password.invalidate();

            } else {
                sendMessage(Event.FORM_MOCK_PIN1, password.getText().toString());
            }
        }
    }
    @Override
    public void click(int id) {

        // Digits are added only below the limit, so a digit tapped on a full field changes nothing
        // and is not rechecked.
        if (password.getText().length() < PasswordInputView.DIGITS) {
            if (id == R.id.btn0) {
                password.setText(password.getText() + "0");
                passwordLength();
            } else if (id == R.id.btn1) {
                password.setText(password.getText() + "1");
                passwordLength();
            } else if (id == R.id.btn2) {
                password.setText(password.getText() + "2");
                passwordLength();
            } else if (id == R.id.btn3) {
                password.setText(password.getText() + "3");
                passwordLength();
            } else if (id == R.id.btn4) {
                password.setText(password.getText() + "4");
                passwordLength();
            } else if (id == R.id.btn5) {
                password.setText(password.getText() + "5");
                passwordLength();
            } else if (id == R.id.btn6) {
                password.setText(password.getText() + "6");
                passwordLength();
            } else if (id == R.id.btn7) {
                password.setText(password.getText() + "7");
                passwordLength();
            } else if (id == R.id.btn8) {
                password.setText(password.getText() + "8");
                passwordLength();
            } else if (id == R.id.btn9) {
                password.setText(password.getText() + "9");
                passwordLength();
            }
        }
        // Cancel and clear sit outside the length guard, so they still work on a full field.
        if (id == R.id.frm_cancel) {
            String pass = password.getText().toString();
            // An empty field returns early, which also skips the redraw at the end.
            if (pass.equals("") || pass.length() == 0) {
                return;
            } else {
                // Dropping the last character turns "123" into "12". A single character becomes
                // empty.
                if (pass.length() == 1) {
                    password.setText("");
                } else {
                    password.setText(pass.substring(0, pass.length() - 1));
                }
            }
        } else if (id == LockNumberView.CLEAR) {
            password.setText("");
        }

        password.invalidate();
    }
}
