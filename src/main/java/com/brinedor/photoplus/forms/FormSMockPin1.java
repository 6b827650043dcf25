/*
 * Confirmation step of mock PIN setup. onValue stores the PIN passed in, and the number pad fills
 * the field as in the first step. After any key, a full field is compared with the stored PIN. A
 * match opens a dialog whose positive button saves the PIN, sets the mock PIN state and navigates
 * to FormSecurity while clearing the stack. A mismatch shows a toast and clears the field.
 */
package com.brinedor.photoplus.forms;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.view.LockNumberView;
import com.brinedor.photoplus.view.PasswordInputView;

import android.support.v7.app.AlertDialog;

//再次输入密码验证
public class FormSMockPin1 extends Form implements LockNumberView.NumberButtonClickLstener {
    LockNumberView lockNumberView;
    ImageView camera_btn;
    PasswordInputView password;
    View view;
    /**
     * Set only through onValue, where null data keeps the earlier value. If it is never set, the
     * equals check below is false, so every full entry counts as a mismatch.
     */
    String mockpin;
    TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and the pad listener are set up once. The hint text and the hidden camera
        // button are applied on every call.
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.form_s_mock_pin1, null);
            this.password = (PasswordInputView) ViewIndect(this.view, R.id.mock_pin0_edit1);
            this.lockNumberView = (LockNumberView) ViewIndect(this.view, R.id.mock_pin_number1);
            this.lockNumberView.setListener(this);
        }
        textView = (TextView) view.findViewById(R.id.s_mock_pin1_textview1);


        camera_btn = (ImageView) view.findViewById(R.id.btn_camera);
        camera_btn.setVisibility(View.GONE);
        textView.setText(getContext().getString(R.string.form_s_mock_pin_hint_2));
        return this.view;
    }

    @Override
    public void onValue(Object data) {
        if (data != null)
            mockpin = (String) data;
    }

    @Override
    public void onPush(boolean immed) {
        setFormtype(FormType.FORM_TOP);
    }

    @Override
    public void click(int id) {

        // Digits are added only below the limit. Unlike the first step, the comparison is not
        // inside each branch but runs once after the key is handled.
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
        // Cancel on an empty field returns before the comparison and the redraw.
        if (id == R.id.frm_cancel) {
            String pass = password.getText().toString();
            if (pass.equals("") || pass.length() == 0) {
                return;
            } else {
                if (pass.length() == 1) {
                    password.setText("");
                } else {
                    password.setText(pass.substring(0, pass.length() - 1));
                }
            }
        } else if (id == LockNumberView.CLEAR) {
            password.setText("");
        }
        // Runs after every key, not only digits. After cancel or clear the field is below the
        // limit, so nothing is compared. For example, with one digit short, the next digit fills
        // the field and triggers the check.
        if (password.getText().length() == PasswordInputView.DIGITS) {

            // A null mockpin makes this false, so the mismatch branch runs.
            if (password.getText().toString().equals(mockpin))
            {dialog();}else
            {sendMessage(Event.REQ_TOAST, this.getContext().getString(R.string.form_s_mock_pin1_different_psd));
                password.setText("");
                password.invalidate();
            }
        }
        password.invalidate();
    }



    /**
     * Only a positive button is set, so dismissing the dialog any other way saves nothing and
     * leaves the typed digits in place.
     */
    protected void dialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(this.getContext().getString(R.string.form_s_mock_pin1_dialog));
        dialogBuilder.setPositiveButton(this.getContext().getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order is the save request, then navigation to FormSecurity that clears the
                // stack, then the mock PIN state flag set true.
                sendMessage(Event.REQ_SECURITY_MOCKPIN_SAVE, mockpin);
                sendMessage(Event.REQ_PUSH_TO_AND_CLEAR_ALL, "FormSecurity");
                RP.Data.set_state_data_mockpin(true);
            }
        });
        dialogBuilder.create().show();
    }
    @Override
    public int getAnimExit() {
        return 0;
    }
}
