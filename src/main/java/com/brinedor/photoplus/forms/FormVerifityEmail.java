/*
 * Verifies the user's stored email. The screen shows the email, sends a code request either on a
 * tap or, when onValue asked for it earlier, as soon as the view is created, then submits the
 * typed code. Replies come through onMessage. A successful send starts a 60-second countdown that
 * keeps the resend text unclickable, and a successful validation sets the email-verified flag in
 * the database and leaves the screen.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.model.DatabaseManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormVerifityEmail extends Form {

    View view;
    TextView emailText;
    TextView checkCodeText;
    TextView sendCodeText;
    String email;
    /**
     * Set only by a Boolean passed to onValue; read once when the view is created.
     */
    boolean isNeedSendCheckCode = false;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is reused across recreation, while the widget fields are looked up
        // again each time.
        if(view==null){
            view = inflater.inflate(R.layout.form_verifity_email, null);
        }
        emailText = (TextView) view.findViewById(R.id.form_validate_emial_edit_email);
        checkCodeText = (TextView) view.findViewById(R.id.form_validate_emial_check_code);
        sendCodeText =(TextView)view.findViewById(R.id.form_validate_email_send_code_txt);

        // The code is sent to this stored email, not to whatever the email field shows later.
        email = RP.Data.user.email;


        emailText.setText(email);
        changelistener();
        // The flag comes from onValue, which must run before the view is created for the code to
        // be sent automatically; it is cleared once the code is sent.
        if (isNeedSendCheckCode) {
            isNeedSendCheckCode = false;
            sendEmail();
        }

        return view;
    }

    public void changelistener() {
        // The hint is cleared while the code field has focus and restored when focus leaves.
        checkCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    ((TextView) v).setHint("");
                } else {
                    ((TextView) v).setHint(getContext().getText(R.string.hint_access));
                }
            }
        });

    }


    private void sendEmail() {
        // Sends the email with the fixed tag "t6" as a two-element array.
        sendMessage(Event.REQ_CHECKCODE_SEND, new String[] {
                email, "t6"
        });
    }

    /**
     * Counts 60000 ms in 1000 ms steps; isDetached checks keep ticks from touching a detached
     * form.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000){
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isDetached())
                sendCodeText.setText(millisUntilFinished/1000+"s");
        }

        @Override
        public void onFinish() {
            if (!isDetached()){
                sendCodeText.setText(getContext().getString(R.string.code_resend));
                sendCodeText.setClickable(true);
            }
        }
    };

    @Override
    public void onValue(Object value) {

        // Values that are not Boolean are ignored.
        if (value instanceof Boolean) {
            isNeedSendCheckCode = (Boolean) value;
        }
    }

    public boolean isEmail(String email) {
        if (email == null || "".equals(email)) {
            return false;
        }
        Pattern regex = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

        Matcher matcher = regex.matcher(email);

        return matcher.matches();

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if(id==R.id.form_validate_email_back) {
            hideSoftInput();
            sendMessage(Event.REQ_FORM_BACK);
        } else if (id == R.id.form_validate_email_send_code_txt){
            sendEmail();
        } else if (id == R.id.form_validate_email_btn) {
            // The displayed email is checked first; the code is then required to be non-empty
            // before it is sent.
            if (isEmail(emailText.getText().toString())){
                if (checkCodeText.getText().length() > 0) {
                    sendMessage(Event.REQ_CHECK_VERIFITY_CODE, checkCodeText.getText().toString());
                    setFormtype(FormType.FORM_TOP);
                    hideSoftInput();
                }else {
                    sendMessage(Event.REQ_TOAST, R.string.verifycode_null);
                    checkCodeText.requestFocus();
                }
            }else {
                sendMessage(Event.REQ_TOAST, R.string.form_login_register_by_email_toast);
                checkCodeText.requestFocus();
            }

        } else if (id == R.id.form_validate_email_change){
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_ME_UPDATE_EMAIL_VERIFY);
        }
    }

    @Override
    public boolean onMessage(Event message, Object obj) {
        boolean rlt = true;
        switch (message) {
            case REP_CHECKCODE_SEND_SUCCESS:
                // Resend stays unclickable until the timer's onFinish makes it clickable again.
                timer.start();
                sendCodeText.setClickable(false);
                break;
            case REP_VERIFITY_CODE_VALIDATE_SUCCESS:

                DatabaseManager.getInstance().updateEmailValidateFlag(true);

                sendMessage(Event.REQ_TOAST, R.string.email_verifity_success);
                sendMessage(Event.REQ_FORM_BACK);
                break;
            default:
                // Unhandled events return false.
                rlt = false;
                break;
        }
        return rlt;
    }

    @Override
    public void onPop() {
        // Cancelled so no tick or finish runs after the form is popped.
        timer.cancel();
    }

    @Override
    public void onPush(boolean animated) {

        setFormtype(FormType.FORM_TOP);
    }
}
