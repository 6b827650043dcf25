/*
 * Entry screen for the mock PIN feature. Each time it is shown it requests security data, and the
 * reply sets isSet to whether a mock PIN is stored. Clicks go to purchase, mock PIN setup, the
 * function description or the mock main screen, depending on isSet and pay type.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.model.MSecurity;

//伪装PIN码
public class FormSMockPin extends Form {
    LinearLayout check;
    MSecurity data;
    /**
     * Stays false until the security reply arrives, so tapping the row before then shows the
     * toast.
     */
    boolean isSet = false;
    int payType;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and payType are cached on the first inflate, while the security data is
        // requested on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.form_s_mock_pin, null);
            check = (LinearLayout) ViewIndect(this.view, R.id.form_s_mock_pin_linear);
            payType = RP.Data.user.payType;
        }
        sendMessage(Event.REQ_SECURITY_DATA);
        return this.view;
    }


    @Override
    public boolean onMessage(Event message, Object data) {
        switch (message) {
            case REP_SECURITY_DATA_SUCCESS:
                this.data = (MSecurity) data;
                // Only a stored value other than "0" marks the PIN as set and makes the row
                // clickable.
                if ("0".equals(this.data.s_mockpin)) {
                    isSet = false;
                    break;
                } else {
                    check.setClickable(true);
                    isSet = true;
                    break;
                }
            default:
                break;
        }
        // Returns false for every event, the handled one included.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.form_s_mock_pin_btn1) {
            // Pay type 1 must buy first, and every other type starts setup with FORM_MOCK_PIN0.
            if (payType == 1) {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_ME_BUY);
            } else {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_MOCK_PIN0);
            }
        } else if (id == R.id.form_s_mock_pin_linear) {
            // Checked in order: not set shows a toast, set with pay type 1 goes to purchase, and
            // otherwise it enters the mock main screen with a marker string.
            if (!isSet) {
                sendMessage(Event.REQ_TOAST, R.string.form_s_mock_pin_check_toast);
            } else if (payType == 1) {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_ME_BUY);
            } else {
                sendMessage(Event.REQ_ENTER_MOCK_FORM_MAIN,"isfrommock");
            }
        } else if (id == R.id.form_s_mock_pin_back) {
            sendMessage(Event.REQ_FORM_BACK);

        } else if (id == R.id.form_s_mock_pin_tip) {
            if ((payType == 1) || (payType == 0)) {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_ME_BUY);
            } else {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_FUNCTION_DESCRIPT);
            }
        }
    }


    @Override
    public void onPush(boolean immed) {
        setFormtype(FormType.FORM_TOP);
    }
}
