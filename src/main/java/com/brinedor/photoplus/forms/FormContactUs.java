/*
 * Lets the user type feedback and send it. onCreateView inflates the layout once, binds the text
 * field and attaches a focus listener that clears the hint while the field has focus. The send
 * button shows a waiting indicator and passes the text to Https.sendFeedback. The callback hides
 * the indicator and requests a success or failure toast depending on the status code.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.Https;
import com.brinedor.photoplus.common.ObjectCallBack;

public class FormContactUs extends Form {
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.form_contact_us, null);
        }
        // The field and its focus listener are bound again on every onCreateView, even when the
        // cached view is reused.
        contactUsText = (EditText) view.findViewById(R.id.contact_us_content);
        addEditListener();
        return view;
    }

    EditText contactUsText;

    private void addEditListener(){
        contactUsText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared on focus and restored from contact_us_tip when focus leaves.
                if (hasFocus) {
                    ((TextView) v).setHint("");
                } else {
                    ((TextView) v).setHint(getContext().getText(R.string.contact_us_tip));
                }
            }
        });
    }

    private void sendContactUsContent() {
        String tipText  = getContext().getString(R.string.contact_us_tip);
        String inputText = contactUsText.getText().toString();
        // Nothing is sent when the text is empty or equals the tip text, ignoring case, so the
        // hint text is never sent as feedback.
        if (inputText!= null && inputText.length() > 0 && !inputText.equalsIgnoreCase(tipText)){
            sendMessage(Event.REQ_WAITTING_SHOW);
            Https.sendFeedback(getContext(), inputText, new ObjectCallBack<Integer, String, Boolean>() {
                @Override
                public void onCallBack(Integer integer, String result) {
                    // Only status 200 counts as success. Any other code also hides the indicator
                    // and shows the failure toast.
                    if (integer == 200) {

                        Log.e("反馈发送返回状态码", "" + integer);
                        Log.e("反馈发送返回结果", result.toString());


                        sendMessage(Event.REQ_WAITTING_HIDE);
                        sendMessage(Event.REQ_TOAST, R.string.contact_us_send_success);
                    } else {
                        sendMessage(Event.REQ_WAITTING_HIDE);
                        Log.e("反馈发送返回状态码", "" + integer);
                        sendMessage(Event.REQ_TOAST, R.string.contact_us_send_fail);
                    }
                }

                @Override
                public Boolean isOK() {
                    return null;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // Every click hides the soft keyboard first, including clicks on ids that have no other
        // action.
        switch (v.getId()) {
            case R.id.btn_back:
                hideSoftInput();
                // The form type is set before REQ_FORM_BACK is posted.
                setFormtype(FormType.FORM_TOP);
                sendMessage(Event.REQ_FORM_BACK);
                break;
            case R.id.send_btn:
                hideSoftInput();
                sendContactUsContent();
                break;
            default:
                hideSoftInput();
        }
    }


    @Override
    public void onPush(boolean reused) {
        setFormtype(FormType.FORM_TOP);
    }
}
